package com.ti.ccstudio.system.hotmenu.actions;

import com.ti.ccstudio.system.hotmenu.SystemHotMenuMessages;
import com.ti.ccstudio.system.hotmenu.UserScriptManager;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.CompoundContributionItem;

/**
 * This is the ContributionItem class providing the UI Script menu dropdown content.
 * 
 */
public class UserScriptDropDown extends CompoundContributionItem {
    /**
     * Default constructor
     */
    public UserScriptDropDown() {

    }

    /**
     * This method is called by the framework when the dropdown menu needs to create the sub menu items. In our case, we are using the
     * fill(Menu) to create the menu items.
     * 
     * @return an array of ContributionItem (here an array of one single element).
     */
    @Override
    protected IContributionItem[] getContributionItems() {
        // Placeholder item, disabled, so the dropdown is never empty when the framework builds it
        // from contribution items.
        IContributionItem scriptItem =
            new ActionContributionItem(new Action(SystemHotMenuMessages.EMPTY_MENU) {
                {
                    this.setEnabled(false);
                }
            });
        return new IContributionItem[] { scriptItem };

    }

    /**
     * This method is called to allow us to manage ourself the menu creation. In our case, let the UserScriptManager build the complete
     * menu
     * 
     * @param menu
     * @param index
     */
    @Override
    public void fill(Menu menu, int index) {
        // The manager fills the menu for the active window directly, bypassing
        // getContributionItems.
        UserScriptManager.INSTANCE.fillMenu(menu, PlatformUI.getWorkbench().getActiveWorkbenchWindow());

        // If the manager added nothing, a disabled placeholder is shown so the menu still has one
        // visible entry.
        if (menu.getItemCount() == 0) {
            IContributionItem scriptItem =
                new ActionContributionItem(new Action(SystemHotMenuMessages.EMPTY_MENU) {
                    {
                        this.setEnabled(false);
                    }
                });
            scriptItem.fill(menu, index);
        }
    }

    /**
     * By telling this ContributionItem is a dynamic item, we tell the framework to let us build the menu.
     * 
     * @return true, indicating the ContributionItem is dynamic, and that we will provide the menu creation.
     */
    @Override
    public boolean isDynamic() {
        // Being dynamic makes the framework call fill each time the menu is shown, so the contents
        // stay current.
        return true;
    }
}
