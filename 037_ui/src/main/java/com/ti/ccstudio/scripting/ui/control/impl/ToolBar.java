/*
 * Wraps an SWT tool bar for scripting. getToolbarAction logs and activates the parent. It then
 * asks ObjectLocator on the display thread for the item matching the given name. A found ToolItem
 * is wrapped in a ToolbarAction that shares this control's activatable; otherwise a scripting
 * error is raised.
 */
package com.ti.ccstudio.scripting.ui.control.impl;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.ui.IActivatable;
import com.ti.ccstudio.scripting.ui.UIScripting;
import com.ti.ccstudio.scripting.ui.action.IToolbarAction;
import com.ti.ccstudio.scripting.ui.action.impl.ToolbarAction;
import com.ti.ccstudio.scripting.ui.control.IToolBar;
import com.ti.ccstudio.scripting.ui.internal.ObjectLocator;
import com.ti.ccstudio.scripting.ui.internal.SafeRunnable;

import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.PlatformUI;

/**
 * Default implementation of the IToolBar interface.
 */
public class ToolBar extends Control implements IToolBar {

	/**
	 * Class constructor.
	 *
	 * @param control The SWT control.
	 * @param activatable The activatable instance.
	 */
	public ToolBar(final org.eclipse.swt.widgets.ToolBar control, final IActivatable activatable) {
		super(control, activatable);
	}

	private org.eclipse.swt.widgets.ToolBar getSWTToolBar() {
		return (org.eclipse.swt.widgets.ToolBar)getSWTControl();
	}

	// implement interface
	@Override
	public IToolbarAction getToolbarAction(final String toolbarName) throws ScriptingException {
		UIScripting.log();
		activateParent();

		SafeRunnable r = new SafeRunnable() {

			@Override
			protected void safeRun() throws Exception {
				result = ObjectLocator.locateToolbarItem( getSWTToolBar(), toolbarName );
			}
		};
		PlatformUI.getWorkbench().getDisplay().syncExec( r );

		// Only result is examined; a failure inside the runnable leaves result null and ends in
		// the same not-found error.
		if (null != r.result) {
			return new ToolbarAction( (ToolItem)r.result, fActivatable );
		}

		UIScripting.throwException("Unable to locate the given toolbar name.");

		return null;
	}
}
