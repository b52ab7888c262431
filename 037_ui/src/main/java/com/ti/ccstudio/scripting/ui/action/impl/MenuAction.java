/*
 * Wraps an SWT menu item so scripts can read its enabled and checked state, wait for either, and
 * select it. Each public method first runs publicAPIProlog, which activates the owning part.
 * Widget access then happens on the UI thread through a SafeRunnable passed to the workbench
 * display. Queries use syncExec and read its result and failure fields back afterwards, while run
 * uses asyncExec. The menu is forced open around each widget access and closed again, and the wait
 * methods poll isEnabled or isChecked through Waiter.
 */
package com.ti.ccstudio.scripting.ui.action.impl;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.ui.IActivatable;
import com.ti.ccstudio.scripting.ui.UIScripting;
import com.ti.ccstudio.scripting.ui.action.IMenuAction;
import com.ti.ccstudio.scripting.ui.internal.CommandExecutor;
import com.ti.ccstudio.scripting.ui.internal.ObjectLocator;
import com.ti.ccstudio.scripting.ui.internal.SafeRunnable;
import com.ti.ccstudio.scripting.ui.internal.Waiter;
import com.ti.ccstudio.scripting.ui.internal.swt.SWTExtensionProvider;

import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * <p>
 * Provides functions to determine and execute an action which resides in an
 * menu item.
 * </p>
 */
public class MenuAction implements IMenuAction {
	/**
	 * Not final, because isEnabled may replace it with a freshly located item when the menu has
	 * been rebuilt.
	 */
	protected MenuItem fItem;
	private IActivatable fActivatable;

	/**
	 * Only the four-argument constructor sets the path and window; when either is null, isEnabled
	 * never looks the item up again.
	 */
	private String fPath;
	private IWorkbenchWindow fWorkbenchWindow;

	/**
	 * NOTE:only use when menu does not contain dynamic content
	 * 
	 * @param item
	 * @param activatable
	 */
	public MenuAction(MenuItem item, IActivatable activatable) {
		this.fItem = item;
		this.fActivatable = activatable;
	}

	/**
	 * NOTE:use when menu can contain dynamic content
	 * 
	 * @param item
	 * @param path
	 * @param window
	 * @param activatable
	 */
	public MenuAction(MenuItem item, String path, IWorkbenchWindow window,
			IActivatable activatable) {
		this(item, activatable);
		this.fPath = path;
		this.fWorkbenchWindow = window;
	}

	private void publicAPIProlog() throws ScriptingException {
		UIScripting.logSkip(1);
		fActivatable.activate();
	}

	/**
	 * Waits for the item to become enabled, then queues the selection on the UI thread and returns
	 * without waiting for it, so r.failure is not read here.
	 */
	public void run() throws ScriptingException {
		publicAPIProlog();
		waitUntilEnabled(true);

		SafeRunnable r = new SafeRunnable() {
			@Override
			protected void safeRun() throws Exception {
				
				SWTExtensionProvider.getMenuExtension().forceMenuOpen(fItem.getMenu());
				CommandExecutor.executeSelectCommand(fItem);
				SWTExtensionProvider.getMenuExtension().forceMenuClose(fItem.getMenu());
			}

		};

		PlatformUI.getWorkbench().getDisplay().asyncExec(r);

	}

	public boolean isEnabled() throws ScriptingException {
		publicAPIProlog();

		SafeRunnable r = new SafeRunnable() {
			@Override
			protected void safeRun() throws Exception {
				// An item whose menu is gone is located again by path. An item built with the
				// two-argument constructor has a null fPath, so it keeps its original item.
				if (fItem.getMenu() == null && fPath != null && fWorkbenchWindow != null ){
					fItem = ObjectLocator.locateWorkbenchMenuItem(fWorkbenchWindow, fPath);
				}
				SWTExtensionProvider.getMenuExtension().forceMenuOpen(fItem.getMenu());
				result = new Boolean(fItem.isEnabled());
				SWTExtensionProvider.getMenuExtension().forceMenuClose(fItem.getMenu());
			}

		};

		PlatformUI.getWorkbench().getDisplay().syncExec(r);

		if (r.failure != null) {
			UIScripting.throwException(r.failure);
		}
		// result is a Boolean set inside safeRun; comparing it with Boolean.TRUE turns it back
		// into a primitive.
		return r.result.equals(Boolean.TRUE);
	}

	public boolean isChecked() throws ScriptingException {
		publicAPIProlog();

		SafeRunnable r = new SafeRunnable() {
			@Override
			protected void safeRun() throws Exception {
				SWTExtensionProvider.getMenuExtension().forceMenuOpen(fItem.getMenu());
				result = new Boolean(fItem.getSelection());
				SWTExtensionProvider.getMenuExtension().forceMenuClose(fItem.getMenu());
			}

		};

		PlatformUI.getWorkbench().getDisplay().syncExec(r);

		if (r.failure != null) {
			UIScripting.throwException(r.failure);
		}

		return r.result.equals(Boolean.TRUE);
	}

	public void waitUntilEnabled(final boolean enable) throws ScriptingException {
		publicAPIProlog();

		// Each poll calls isEnabled, which runs the prolog and a synchronous UI-thread query
		// again.
		Waiter.waitUntilConditionOrTimeout(new Waiter.ICondition() {
			public boolean check() throws Exception {
				if (isEnabled() == enable) {
					return true;
				}

				return false;
			}

			public void fail() throws ScriptingException {
				// The message states the opposite of what was awaited: a timed-out wait with
				// enable set to true reports "Action is disabled."
				String text = (enable ? "disabled." : "enabled.");
				UIScripting.throwException("Wait condition time out.",
						"Action is " + text);
			}
		});
	}

	public void waitUntilChecked(final boolean check) throws ScriptingException {
		publicAPIProlog();

		Waiter.waitUntilConditionOrTimeout(new Waiter.ICondition() {
			public boolean check() throws Exception {
				if (isChecked() == check) {
					return true;
				}

				return false;
			}

			public void fail() throws ScriptingException {
				if (check) {
					UIScripting.throwException("Wait condition time out.",
							"Action is not checked.");
				} else {
					UIScripting.throwException("Wait condition time out.",
							"Action is checked.");
				}
			}
		});
	}
}
