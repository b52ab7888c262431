package com.ti.ccstudio.scripting.ui.action.impl;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.ui.IActivatable;
import com.ti.ccstudio.scripting.ui.UIScripting;
import com.ti.ccstudio.scripting.ui.action.IToolbarTextAction;
import com.ti.ccstudio.scripting.ui.internal.CommandExecutor;
import com.ti.ccstudio.scripting.ui.internal.ObjectLocator;
import com.ti.ccstudio.scripting.ui.internal.SafeRunnable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.PlatformUI;

/**
 * <p>
 * Provides functions to determine and execute an action which resides in an
 * text box.
 * </p>
 */
public class ToolbarTextAction extends ToolbarAction implements
		IToolbarTextAction {
	/**
	 * Contructs a toolbar text object that is used to set/get text on toolbar
	 * text box.
	 * 
	 * @param item
	 *            Specifies a toolbar text box.
	 * @param activatable
	 *            Specifies eclipse view.
	 */
	public ToolbarTextAction(ToolItem item, IActivatable activatable) {
		super(item, activatable);
	}

	/**
	 * Gets the controls with which the text box is not interested. Method is
	 * protected so that it can be overridden in derived classes to provide
	 * additional controls that must be skipped.
	 */
	protected Class<?>[] getSkipControls() {
		// Label and Combo children are skipped, so the first visible Text-like child of the
		// composite is chosen.
		return new Class<?>[] { Label.class, Combo.class };
	}

	public void setText(final String value) throws ScriptingException {
		publicAPIProlog();

		SafeRunnable r = new SafeRunnable() {
			@Override
			protected void safeRun() throws Exception {
				Control control = fItem.getControl();

				// Only composite tool item controls are searched. When the control is anything
				// else, setText does nothing without reporting an error.
				if (control instanceof Composite) {
					control = ObjectLocator.locateFirstVisibleChild(
							(Composite) control, getSkipControls());

					if (control != null && control.isEnabled()) {
						CommandExecutor.executeSetTextCommand(control, value);
						// After setting the text, a Return traversal is sent so the control
						// commits the value as if Enter had been pressed.
						CommandExecutor.executeEventCommand(control, SWT.Traverse,
								SWT.TRAVERSE_RETURN, 0);
					}
				}
			}
		};

		// Errors raised inside the runnable are reported to the caller.
		PlatformUI.getWorkbench().getDisplay().syncExec(r);
		if (r.failure != null) {
			UIScripting.throwException(r.failure);
		}
	}

	public String getText() throws ScriptingException {
		publicAPIProlog();

		SafeRunnable r = new SafeRunnable() {
			@Override
			protected void safeRun() throws Exception {
				Control control = fItem.getControl();

				if (control instanceof Composite) {
					control = ObjectLocator.locateFirstVisibleChild(
							(Composite) control, getSkipControls());

					// A Text or Combo child yields its text. Any other child leaves result null,
					// and null is returned.
					if (control instanceof Text) {
						result = ((Text) control).getText();
					} else if (control instanceof Combo) {
						result = ((Combo) control).getText();
					}
				}
			}
		};

		PlatformUI.getWorkbench().getDisplay().syncExec(r);
		if (r.failure != null) {
			UIScripting.throwException(r.failure);
		}

		return (String) r.result;
	}

	/**
	 * This widens the parent's private prolog to protected so subclasses can call it. The
	 * behaviour is the same as the parent's.
	 */
	protected void publicAPIProlog() throws ScriptingException {
		UIScripting.logSkip(1);
		fActivatable.activate();
	}
}
