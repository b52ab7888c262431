/*
 * Wraps an SWT tool item so scripts can select it, read its enabled and checked state, wait for
 * either, and reach entries of its drop-down menu as MenuAction objects. Each public method first
 * runs publicAPIProlog to activate the owning part. Queries run synchronously on the UI thread
 * through a SafeRunnable and rethrow any failure it recorded, while run queues the selection
 * asynchronously. The wait methods poll isEnabled and isChecked through Waiter.
 */
package com.ti.ccstudio.scripting.ui.action.impl;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.ui.IActivatable;
import com.ti.ccstudio.scripting.ui.UIScripting;
import com.ti.ccstudio.scripting.ui.action.IMenuAction;
import com.ti.ccstudio.scripting.ui.action.IToolbarAction;
import com.ti.ccstudio.scripting.ui.internal.CommandExecutor;
import com.ti.ccstudio.scripting.ui.internal.ObjectLocator;
import com.ti.ccstudio.scripting.ui.internal.SafeRunnable;
import com.ti.ccstudio.scripting.ui.internal.Waiter;

import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.PlatformUI;

/**
 * <p>
 * Provides functions to determine and execute an action which resides in an
 * toolbar item.
 * </p>
 */
public class ToolbarAction implements IToolbarAction {
	/**
	 * Protected so that ToolbarTextAction and ToolbarComboBoxAction can reach the item's embedded
	 * control.
	 */
	protected ToolItem fItem;
	protected IActivatable fActivatable;

	public ToolbarAction(ToolItem item, IActivatable activatable) {
		this.fItem = item;
		this.fActivatable = activatable;
	}

	/**
	 * Private, so subclasses declare their own prolog with the same steps.
	 */
	private void publicAPIProlog() throws ScriptingException {
		UIScripting.logSkip(1);
		fActivatable.activate();
	}

	/**
	 * Returns once the selection is queued, so errors raised during the selection do not reach the
	 * caller.
	 */
	public void run() throws ScriptingException {
		publicAPIProlog();
		waitUntilEnabled(true);

		SafeRunnable r = new SafeRunnable() {
			@Override
			protected void safeRun() throws Exception {
				CommandExecutor.executeSelectCommand((Widget) fItem);
			}
		};

		PlatformUI.getWorkbench().getDisplay().asyncExec(r);
	}

	public boolean isEnabled() throws ScriptingException {
		publicAPIProlog();

		SafeRunnable r = new SafeRunnable() {
			@Override
			protected void safeRun() throws Exception {
				result = new Boolean(fItem.isEnabled());
			}
		};

		PlatformUI.getWorkbench().getDisplay().syncExec(r);

		if (r.failure != null) {
			UIScripting.throwException(r.failure);
		}

		return r.result.equals(Boolean.TRUE);
	}

	public boolean isChecked() throws ScriptingException {
		publicAPIProlog();

		SafeRunnable r = new SafeRunnable() {
			@Override
			protected void safeRun() throws Exception {
				result = new Boolean(fItem.getSelection());
			}
		};

		PlatformUI.getWorkbench().getDisplay().syncExec(r);

		if (r.failure != null) {
			UIScripting.throwException(r.failure);
		}

		return r.result.equals(Boolean.TRUE);
	}

	public IMenuAction getMenuAction(final String menuPath)
			throws ScriptingException {
		publicAPIProlog();

		SafeRunnable r = new SafeRunnable() {
			@Override
			protected void safeRun() throws Exception {
				// The menu item is searched from the shell of the toolbar that holds this item,
				// using the given path.
				MenuItem menuItem = ObjectLocator.locateToolbarMenuItem(
						fItem.getParent().getShell(), fItem, menuPath);

				if (menuItem != null) {
					// Uses the two-argument constructor, so the returned action does not locate
					// its item again if the menu is rebuilt; it shares this action's activatable.
					result = new MenuAction(menuItem, fActivatable);
				}
			}
		};

		PlatformUI.getWorkbench().getDisplay().syncExec(r);

		if (r.failure != null) {
			UIScripting.throwException(r.failure);
		}

		// result stays null when no item matched, so null is returned.
		return ((MenuAction) r.result);
	}

	public void waitUntilEnabled(final boolean enable) throws ScriptingException {
		publicAPIProlog();

		// Each poll reruns the prolog and a synchronous UI-thread query.
		Waiter.waitUntilConditionOrTimeout(new Waiter.ICondition() {
			public boolean check() throws Exception {
				if (isEnabled() == enable) {
					return true;
				}

				return false;
			}

			public void fail() throws ScriptingException {
				UIScripting.throwException("Wait condition time out.",
						"Action is not enabled.");
			}

		});
	}

	public void waitUntilChecked(final boolean checked)
			throws ScriptingException {
		publicAPIProlog();

		Waiter.waitUntilConditionOrTimeout(new Waiter.ICondition() {
			public boolean check() throws Exception {
				if (isChecked() == checked) {
					return true;
				}

				return false;
			}

			public void fail() throws ScriptingException {
				UIScripting.throwException("Wait condition time out.",
						"Action is not checked");
			}

		});
	}
}
