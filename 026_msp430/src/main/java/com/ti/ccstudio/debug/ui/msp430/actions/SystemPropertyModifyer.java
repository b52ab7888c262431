/*
 * Tracks the debug context selection in every workbench window and copies the target family id of
 * a single selected thread into a JVM system property, so other code can read it. The constructor
 * registers as window listener and attaches a debug context listener to each window already open;
 * windowOpened and windowClosed add and remove it for later windows. Each context change goes
 * through changeSystemProperty, which writes the property only when the id differs from the last
 * one written.
 */
package com.ti.ccstudio.debug.ui.msp430.actions;

import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.DebugUIUtils;

import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.contexts.DebugContextEvent;
import org.eclipse.debug.ui.contexts.IDebugContextListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Puts the selected family id into system property so the
 * download dialog can see what is going on.
 *
 */
public class SystemPropertyModifyer
implements IDebugContextListener, IWindowListener {

    private static final String FAMILY_ID_PROPERTY_NAME =
    	"com.ti.ccstudio.debug.ui.DebugContext.FamilyId"; //$NON-NLS-1$

    /**
     * Last id written; it starts at 0, so a first context with no thread sets no property.
     */
    int mostRecentTargetFamilyId;
    IWorkbench workbench;

    public SystemPropertyModifyer() {
    	mostRecentTargetFamilyId = 0;
    	workbench = PlatformUI.getWorkbench();
    	// Windows already open get a debug context listener here, later ones through
    	// windowOpened().
    	workbench.addWindowListener(this);
    	IWorkbenchWindow[] windows = workbench.getWorkbenchWindows();
    	for (int i = 0; i < windows.length; i++) {
    		windowOpened(windows[i]);
    	}

    }

    public void dispose() {
    }
    
    /**
     * Non-structured selections return early and leave the property as it is; a structured one
     * with zero or several elements, or no thread context, maps to id 0.
     */
    private void changeSystemProperty(ISelection selection) {
    	if (!(selection instanceof IStructuredSelection)) return;

        ThreadDMContext tdm = null;
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection sselection =
                (IStructuredSelection)selection;
            if (sselection.size() == 1) {
                Object elem = sselection.getFirstElement();
                tdm = DebugUIUtils.getDebugThreadDMContext(elem);
            }
        }
        int targetFamilyId = 0;
        if (tdm != null) {
        	targetFamilyId = tdm.getTask().getProcessorInfo().getTargetFamilyID();
        }
        // Example: a thread of family 5 after id 0 writes "5", selecting it again writes nothing,
        // and then selecting two threads writes "0".
        if (mostRecentTargetFamilyId != targetFamilyId) {
        	mostRecentTargetFamilyId = targetFamilyId;
        	System.setProperty(FAMILY_ID_PROPERTY_NAME,
        			Integer.toString(mostRecentTargetFamilyId));
        }
    }

    public void debugContextChanged(final DebugContextEvent event) {
        ISelection selection = event.getContext();
        changeSystemProperty(selection);
    }

	public void windowActivated(IWorkbenchWindow window) {  }

    public void windowDeactivated(IWorkbenchWindow window) {  }

    public void windowClosed(IWorkbenchWindow window) {
    	DebugUITools.getDebugContextManager().getContextService(window).removeDebugContextListener(this);
    }

    public void windowOpened(IWorkbenchWindow window) {
    	DebugUITools.getDebugContextManager().getContextService(window).addDebugContextListener(this);
    }
	
}
