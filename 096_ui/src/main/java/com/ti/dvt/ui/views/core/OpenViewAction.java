package com.ti.dvt.ui.views.core;

import java.util.HashMap;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowPulldownDelegate2;

/**
 * The delegate of a drop-down action whose menu opens views; subclasses fill the menu. The
 * menu is built the first time it is shown and again whenever rebuildMenu is set; menuMap keeps
 * its items by text.
 */
public abstract class OpenViewAction implements IWorkbenchWindowPulldownDelegate2
{
	/** Set to have the menu built again the next time it is shown. */
	protected boolean rebuildMenu = true;

	/** The window the action is in. */
	protected IWorkbenchWindow window;

	private Menu menu;
	private final HashMap<String, MenuItem> menuMap = new HashMap<String, MenuItem>();

	/**
	 * Adds the menu's items.
	 * @param menuMap receives the items by text
	 */
	protected abstract void fillMenu(Menu parentMenu, HashMap<String, MenuItem> menuMap);

	public void init(IWorkbenchWindow window)
	{
		this.window = window;
	}

	public Menu getMenu(Control parent)
	{
		// SWT menus are either pop-up (parent is a control) or drop-down (parent is a menu), so a
		// menu of the wrong style is built again.
		if (rebuildMenu || menu == null || menu.isDisposed() || (menu.getStyle() & SWT.POP_UP) == 0)
		{
			// Disposes the old menu and clears menuMap before building anew.
			dispose();
			menu = new Menu(parent);
			build();
		}
		return menu;
	}

	public Menu getMenu(Menu parent)
	{
		if (rebuildMenu || menu == null || menu.isDisposed() || (menu.getStyle() & SWT.DROP_DOWN) == 0)
		{
			dispose();
			menu = new Menu(parent);
			build();
		}
		return menu;
	}

	private void build()
	{
		// Cleared before fillMenu, so a subclass that sets rebuildMenu while filling gets another
		// rebuild the next time the menu is shown.
		rebuildMenu = false;
		menuMap.clear();
		fillMenu(menu, menuMap);
	}

	/** The action itself only shows the menu. */
	public void run(IAction action)
	{
	}

	public void selectionChanged(IAction action, ISelection selection)
	{
	}

	public void dispose()
	{
		if (menu != null && !menu.isDisposed())
			menu.dispose();
		menu = null;
		menuMap.clear();
	}
}
