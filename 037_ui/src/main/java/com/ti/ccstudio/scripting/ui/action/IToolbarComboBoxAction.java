package com.ti.ccstudio.scripting.ui.action;

/**
 * <p>
 * Provides a set of functions to determine and execute an action which resides
 * in an combo box.
 * </p>
 */
public interface IToolbarComboBoxAction extends IToolbarTextAction {
}
