package com.ti.ccstudio.system.hotmenu;

import com.ti.ccstudio.system.hotmenu.actions.GELCommandAction;

import org.eclipse.jface.action.Action;

/**
 * GELMenuCommand is the holder of information for GEL menu items that
 * have no user input.
 */
public class GELMenuCommand extends MenuCommand {

	/**
	 *
	 * @param menuItem of the menu item
	 * @param command to execute for the menu items
	 */
	public GELMenuCommand(String menuItem, String command) {
		super(menuItem, command);
	}

	@Override
	public Action createMenuAction() {
		// A new action is returned on each call; this command keeps no state and has no UI to
		// close.
		return new GELCommandAction(this);
	}

}
