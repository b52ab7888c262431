/*
 * Opens the modules view for one selected node. Each selection change refreshes the part init data
 * list and enables the action only when it holds exactly one entry. Running the action passes that
 * list, and the workbench window from init, to ModulesViewDecorator.open.
 */
package com.ti.ccstudio.debug.ui.actions;

import com.ti.ccstudio.debug.internal.modules.IPartInitData;
import com.ti.ccstudio.debug.internal.ui.modules.ModulesViewDecorator;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionDelegate;

/**
 * The Class OpenModulesViewNodeHandler.
 */
public class OpenModulesViewNodeHandler extends ActionDelegate implements
        IViewActionDelegate {

    /** The data. */
    private List<IPartInitData[]> data = new ArrayList<IPartInitData[]>();

    /** The window. */
    private IWorkbenchWindow window = null;

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.ui.IViewActionDelegate#init(org.eclipse.ui.IViewPart)
     */
    @Override
    public void init(IViewPart view) {
        // run checks this window, so nothing opens until a view part has been supplied here.
        window = view.getViewSite().getWorkbenchWindow();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.ui.actions.ActionDelegate#run(org.eclipse.jface.action.IAction
     * )
     */
    @Override
    public void run(IAction action) {
        // Checks again rather than relying on the enabled state: with zero or several entries, or
        // before init, nothing opens.
        if (data.size() == 1 && window != null) {
            ModulesViewDecorator.open(data, window);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.ui.actions.ActionDelegate#selectionChanged(org.eclipse.jface
     * .action.IAction, org.eclipse.jface.viewers.ISelection)
     */
    @Override
    public void selectionChanged(IAction action, ISelection selection) {
        data = ModulesViewDecorator.getPartInitData(selection);
        action.setEnabled(data.size() == 1);
    }
}
