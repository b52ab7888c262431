package com.ti.ccstudio.system.hotmenu;

import com.ti.ccstudio.system.hotmenu.actions.ScriptCommandAction;

import org.eclipse.jface.action.Action;

/**
 * ScriptMenuCommand is the holder of information for script menu items.
 */
public class ScriptMenuCommand extends MenuCommand {

    /**
     *
     * @param menuItem
     *            path to menu item
     * @param command
     *            script command to run when item is selected
     */
    public ScriptMenuCommand(String menuItem, String command) {
        super(menuItem, command);
    }

    @Override
    public Action createMenuAction() {
        // A fresh action is created each time; this command holds no UI to close.
        return new ScriptCommandAction(this);
    }

}
