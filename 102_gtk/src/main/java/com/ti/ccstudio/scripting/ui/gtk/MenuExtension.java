package com.ti.ccstudio.scripting.ui.gtk;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.ui.internal.swt.IMenuExtension;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;

/**
 * Opens and closes menus for the UI scripting as GTK does when the user opens and leaves them:
 * SWT's GTK port sends a menu SWT.Show when GTK shows it and SWT.Hide when GTK hides it, and the
 * menu's managers fill and update its items on these events. A control's context menu is asked
 * for with SWT.MenuDetect first, as a right click in the middle of the control does. Callers run
 * on the display thread; a null menu is left alone.
 */
public class MenuExtension implements IMenuExtension {

	public void forceMenuOpen(Menu menu) throws ScriptingException {
		if (menu != null) {
			menu.notifyListeners(SWT.Show, new Event());
		}
	}

	public void forceMenuClose(Menu menu) throws ScriptingException {
		if (menu != null) {
			menu.notifyListeners(SWT.Hide, new Event());
		}
	}

	public void forceMenuOpen(Control control) throws ScriptingException {
		Point size = control.getSize();
		Point location = control.toDisplay(size.x / 2, size.y / 2);
		Event event = new Event();
		event.x = location.x;
		event.y = location.y;
		event.detail = SWT.MENU_MOUSE;
		// A listener may set another menu, or refuse the menu with doit = false.
		control.notifyListeners(SWT.MenuDetect, event);
		if (event.doit) {
			forceMenuOpen(control.getMenu());
		}
	}

	public void forceMenuClose(Control control) throws ScriptingException {
		forceMenuClose(control.getMenu());
	}
}
