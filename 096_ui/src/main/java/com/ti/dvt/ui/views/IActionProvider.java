package com.ti.dvt.ui.views;

import org.eclipse.jface.action.Action;

/**
 * Contributes actions to the panes of views: to their context menus or tool bars.
 */
public interface IActionProvider
{
	/** The actions go to the pane's context menu. */
	public static final int CONTEXT_MENU = 0;
	/** The actions go to the view's tool bar. */
	public static final int TOOL_BAR_MENU = 1;

	/**
	 * DVTActionManager does not check these ids for uniqueness.
	 */
	String getProviderID();

	/**
	 * @return the actions for the pane, or null for none
	 */
	Action[] getActions(IPane pane);

	/** @return what the provider does with the pane's data (0 for nothing) */
	int getOperation();

	/** @return CONTEXT_MENU or TOOL_BAR_MENU */
	int getMenuType();

	/** @return the id of the item the actions go before, or null */
	String getInsertBefore();

	/** @return the id of the item the actions go after, or null */
	String getInsertAfter();

	/** @return the submenu the actions go in, or null */
	String getSubMenu();
}
