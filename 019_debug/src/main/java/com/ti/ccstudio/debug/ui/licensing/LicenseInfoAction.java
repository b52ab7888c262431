package com.ti.ccstudio.debug.ui.licensing;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * The license information action/dialog.
 */
public class LicenseInfoAction implements IWorkbenchWindowActionDelegate {
    private IWorkbenchWindow window;

    /**
     * The constructor.
     */
    public LicenseInfoAction() {
    }

    /**
     * @see IWorkbenchWindowActionDelegate#init
     */
    @Override
    public void init(IWorkbenchWindow window) {
        this.window = window;
    }

    /**
     * @see IActionDelegate#run
     */
    @Override
    public void run(IAction action) {
        // Ensure that the action inside the monitor is ready
        LicenseMonitor lm = LicenseMonitor.INSTANCE;
        // The return value is ignored; the call only makes the monitor create its action before
        // the dialog opens.
        lm.getLicenseAction();

        // Create the dialog on demand and show
        Shell shell = window.getShell();
        LicenseInfoDialog dialog = new LicenseInfoDialog(shell);
        dialog.open();
    }

    /**
     * @see IActionDelegate#selectionChanged
     */
    @Override
    public void selectionChanged(IAction action, ISelection selection) {
    }

    /**
     * We can use this method to dispose of any system resources we previously
     * allocated.
     * @see IWorkbenchWindowActionDelegate#dispose()
     */
    @Override
    public void dispose() {
        // After this, run would fail on a null window until init is called again.
        window = null; // Release anything created with the workbench window
    }
}
