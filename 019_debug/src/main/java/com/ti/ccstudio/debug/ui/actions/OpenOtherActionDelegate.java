package com.ti.ccstudio.debug.ui.actions;

import com.ti.ccstudio.debug.ui.CCSDebugUIPlugin;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.internal.WorkbenchPlugin;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.descriptor.basic.MPartDescriptor;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.ui.internal.dialogs.ShowViewDialog;
import org.eclipse.ui.views.IViewDescriptor;

/**
 * Shows the view selection dialog and opens the chosen views.
 */
public class OpenOtherActionDelegate implements IWorkbenchWindowActionDelegate {

    /** The window. */
    IWorkbenchWindow window;

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#dispose()
     */
    public void dispose() {
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.ui.IWorkbenchWindowActionDelegate#init(org.eclipse.ui.
     * IWorkbenchWindow)
     */
    public void init(IWorkbenchWindow wbw) {
        window = wbw;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
     */
    public void run(IAction action) {
        try {
            openOther(window);
        } catch (Exception e) {
            CCSDebugUIPlugin.log(e);
        }
    }

    /**
     * Shows the view selection dialog and opens every selected view.
     * 
     * @param wbw
     *            the wbw
     * @throws PartInitException
     *             the part init exception
     */
    private static final void openOther(IWorkbenchWindow wbw)
    throws PartInitException {

        // No active page means there is nowhere to show views, so the dialog is not shown.
        IWorkbenchPage page = wbw.getActivePage();
        if (page == null) {
            return;
        }
        ShowViewDialog dialog = new ShowViewDialog(wbw.getShell(), wbw.getService(MApplication.class),
                wbw.getService(MWindow.class), wbw.getService(EModelService.class),
                wbw.getService(EPartService.class), wbw.getService(IEclipseContext.class));
        dialog.open();
        // Any return code other than cancel opens the selected views.
        if (dialog.getReturnCode() == Window.CANCEL) {
            return;
        }

        MPartDescriptor[] descriptors = dialog.getSelection();
        for (int i = 0; i < descriptors.length; i++) {
            // A failure opening one view throws and skips the remaining selections; run() logs it.
            openView(descriptors[i].getElementId(), null, wbw);
        }
    }

    /**
     * Opens and activates the given view in the active page, if there is one.
     * 
     * @param viewId
     *            the view id
     * @param secondaryId
     *            the secondary id
     * @param activeWorkbenchWindow
     *            the workbench window
     * @throws PartInitException
     *             the part init exception
     */
    private static final void openView(String viewId, String secondaryId,
            IWorkbenchWindow activeWorkbenchWindow) throws PartInitException {
        IWorkbenchPage activePage = activeWorkbenchWindow.getActivePage();
        if (activePage == null) {
            return;
        }
        activePage.showView(viewId, secondaryId, IWorkbenchPage.VIEW_ACTIVATE);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action
     * .IAction, org.eclipse.jface.viewers.ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection) {
        // Attaches the standard Show View help context; assumes init ran, since window is used
        // unguarded.
        window.getWorkbench().getHelpSystem().setHelp(action,
        "org.eclipse.ui.show_view_other_action_context");//$NON-NLS-1$
    }

}
