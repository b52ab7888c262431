/*
 * Builds the reset drop-down menu from the reset options the container reports, one action item
 * per option. Each item is enabled according to isAllowed and runs issueReset on that option when
 * chosen. The default option is bound to the reset command id, and an option whose name contains
 * "System" is bound to the system reset command id, so those items show the commands' key
 * bindings. If any option throws while items are built, or there are no options, the menu is
 * EMPTY_MENU.
 */
package com.ti.ccstudio.debug.ui.commands;

import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.IDebugFilter;
import com.ti.ccstudio.debug.internal.IContainerResetDropDownItem;
import com.ti.ccstudio.debug.service.contexts.ContainerDMContext;
import com.ti.xpcom.XPCOMException;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;

public class ResetDropDown extends AbstractDropDown {
    public ResetDropDown() {
        super(true);
    }

    @Override
    protected IContributionItem[] getContributionItems(final ContainerDMContext ctx) {
        ArrayList<IContributionItem> cis = new ArrayList<IContributionItem>();

        // add the reset options
        final List<IContainerResetDropDownItem> resets = ctx.getAvaliableResetOptions();
        final List<IContributionItem> advancedCI = new ArrayList<IContributionItem>();
        for (final IContainerResetDropDownItem reset : resets) {
            try {
                // The anonymous Action's initializer block runs inside this try, so a failing
                // getName, isAllowed or isDefault is caught below and discards the items already
                // built.
                advancedCI.add(new ActionContributionItem(new Action(reset.getName()) {
                    {
                        // set the action's properties from the reset option
                        setEnabled(reset.isAllowed());
                        // The default check comes first, so a default option named "System Reset"
                        // gets the plain reset id, not the system reset id.
                        if (reset.isDefault()) {
                            setActionDefinitionId(
                                    "com.ti.ccstudio.debug.ui.command.reset");
                        }
                        else if (reset.getName().contains("System")) {
                            setActionDefinitionId(
                                    "com.ti.ccstudio.debug.ui.command.systemReset");
                        }
                    }
                    @Override
                    public void run() {
                        if (CCSDebugPlugin.DEBUG) {
                            CCSDebugPlugin.debug(
                                    "Performing reset(" + getText() + ")",
                                    IDebugFilter.RUNCONTROL);
                        }
                        // Runs only when the user picks this item, not while the menu is built.
                        reset.issueReset();
                    }
                }));
            } catch (XPCOMException e) {
                // return an empty menu if one of the items can't be queried
                return EMPTY_MENU;
            }
        }
        // The items are collected in a separate list and copied over only after every option has
        // been queried without error.
        cis.addAll(advancedCI);

        // return an empty menu if there is no content
        if (cis.size() == 0) {
            // An empty option list gives EMPTY_MENU rather than a zero-length array.
            return EMPTY_MENU;
        }

        return cis.toArray(new IContributionItem[] {});
    }
}
