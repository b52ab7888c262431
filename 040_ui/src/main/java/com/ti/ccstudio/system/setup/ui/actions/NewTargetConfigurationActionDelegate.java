/*
 * Opens the new target configuration wizard in a dialog, seeded with the latest structured
 * selection. It works either as a window action delegate or as a view action delegate, and each
 * init variant sets the workbench window that run needs for the workbench and the dialog shell.
 */
package com.ti.ccstudio.system.setup.ui.actions;

import com.ti.ccstudio.system.setup.ui.wizards.internal.SystemSetupNewWizard;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * New target configuration action that invokes new target configuration wizard
 */
public class NewTargetConfigurationActionDelegate implements IWorkbenchWindowActionDelegate, IViewActionDelegate {
    private IViewPart fView;
    private IWorkbenchWindow fWorkbench;
    /**
     * Last structured selection; other selection kinds leave it unchanged, and it stays null until
     * one arrives, in which case the wizard receives null.
     */
    private IStructuredSelection fSelection;

    @Override
    public void dispose() {
    }

    @Override
    public void init(IWorkbenchWindow window) {
        fWorkbench = window;
    }

    @Override
    public void run(IAction action) {
        SystemSetupNewWizard wizard = new SystemSetupNewWizard();
        wizard.init(fWorkbench.getWorkbench(), fSelection);
        WizardDialog dialog = new WizardDialog(fWorkbench.getShell(), wizard);
        dialog.open();
    }

    @Override
    public void selectionChanged(IAction action, ISelection selection) {
        if (selection instanceof IStructuredSelection) {
            fSelection = (IStructuredSelection) selection;
        }
    }

    @Override
    public void init(IViewPart view) {
        fView = view;
        fWorkbench = fView.getViewSite().getWorkbenchWindow();
    }
}
