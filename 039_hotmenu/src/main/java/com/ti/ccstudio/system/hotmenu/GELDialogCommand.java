package com.ti.ccstudio.system.hotmenu;

import com.ti.ccstudio.system.hotmenu.actions.GELCommandAction;
import com.ti.ccstudio.system.hotmenu.actions.GELDialogAction;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * GELDialogCommand is the holder of information for GEL menu items
 * which use java script dialogs
 */
public class GELDialogCommand extends MenuCommand {
	// Prompt labels for each dialog argument(if required).
	// This is an array corresponding to the number of arguments
	// requested via a single script dialog.
	String[] argLabels;
	GELCommandAction fAction=null;

	/**
	 *
	 * @param menuItem path to menu item
	 * @param command the script command to execute when the menu item is selected
	 * @param argLabels prompt labels used with the script dialog
	 */
	public GELDialogCommand(String menuItem, String command, String[] argLabels) {
		super(menuItem, command);
		this.argLabels=argLabels;
	}

    /**
     * Only an action already created by createMenuAction has UI to close; before that this does
     * nothing.
     */
    public void closeUI(IWorkbenchWindow workbenchWindow)
    {
        if (fAction != null)
        {
            fAction.closeUI(workbenchWindow);
        }
    }

	@Override
	public Action createMenuAction() {
		// The action is created once and reused, so the same instance is returned on every call
		// and closeUI reaches the dialog it opened.
		if (fAction==null)
		{
			fAction=new GELDialogAction(this);
		}
		return fAction;
	}

	/**
	 * @return Prompt labels for each dialog argument(if required).
	 * This is an array corresponding to the number of arguments
	 * requested via a single script dialog.
	 */
	public String[] getArgLabels() {
		return argLabels;
	}

}
