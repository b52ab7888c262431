package com.ti.ccstudio.scripting.ui.action.impl;

import com.ti.ccstudio.scripting.ui.IActivatable;
import com.ti.ccstudio.scripting.ui.action.IToolbarComboBoxAction;

import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolItem;

/**
 * <p>
 * Provides functions to determine and execute an action which resides in an
 * combo box.
 * </p>
 */
public class ToolbarComboBoxAction extends ToolbarTextAction implements
		IToolbarComboBoxAction {

	/**
	 * This constructor only forwards to ToolbarTextAction. It differs from its parent only in
	 * which child controls are skipped.
	 */
	public ToolbarComboBoxAction(ToolItem item, IActivatable activatable) {
		super(item, activatable);
	}

	/**
	 * Gets the controls with which the combo box is not interested. Method is
	 * protected so that it can be overridden in derived classes to provide
	 * additional controls that must be skipped.
	 */
	protected Class<?>[] getSkipControls() {
		// Text is skipped here while Combo is not, which is the reverse of the parent class. As a
		// result, the first visible Combo child becomes the target of setText.
		return new Class<?>[] { Label.class, Text.class };
	}
}
