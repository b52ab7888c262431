/*
 * Turns every filter entry of the view's menu back on and then refreshes the console's completion
 * keywords.
 */
package com.ti.ccstudio.scripting.console.actions;

import com.ti.ccstudio.scripting.console.internal.ConsoleView;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public class SetDefaultFiltersAction implements IViewActionDelegate {

    IViewPart fViewPart;

    public void init(IViewPart view) {
        fViewPart = view;
    }

    /**
     * The view from init must be a ConsoleView, because the final step casts it without a check.
     */
    public void run(IAction action) {
        IMenuManager menuManager = fViewPart.getViewSite().getActionBars()
                .getMenuManager();
        IContributionItem[] items = menuManager.getItems();

        for (IContributionItem i : items) {
            String id = i.getId();
            // Filter entries are recognised only by this id prefix. The cast assumes each one is
            // an ActionContributionItem, and items with no id are skipped.
            if (id != null
                    && id
                            .startsWith("com.ti.ccstudio.scripting.console.filterSelectionMenu.")) { //$NON-NLS-1$
                ((ActionContributionItem) i).getAction().setChecked(true);
            }
        }
        
        ((ConsoleView)fViewPart).getConsoleControl().updateCompletorKeyword();
    }

    public void selectionChanged(IAction action, ISelection selection) {
    }

}
