package com.ti.ccstudio.multi.purpose.view.ui;

import com.ti.ccstudio.debug.launch.CPUWrapper;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.DebugUIUtils;
import com.ti.ccstudio.multi.purpose.view.ui.internal.TargetSpecificView;
import com.ti.debug.engine.IDspTask;
import com.ti.xpcom.XPCOMException;

import org.eclipse.debug.ui.contexts.DebugContextEvent;
import org.eclipse.debug.ui.contexts.IDebugContextListener;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Class represents debug context event listener. When debug context is
 * changed controls in Control Panel should make appropriate changes
 * according to current debug context
 */
public class ActionEnablerListener implements IDebugContextListener {
    /** Variable holds the name of the selected target */
    private String fPreviousISAName = null;
    
    /**
     * Actual method that is called in case of debug context event is fired
     */
    @Override
    public void debugContextChanged(DebugContextEvent event) {
        // Variables to hold data related to current target
        String isaName = null;
        // Stays null unless a thread context with a task is found, and then isaName stays null
        // too, which routes to disableAll().
        IDspTask dspTask = null;

        // Getting debug context for current active debug session
        try {
            ThreadDMContext threadContext = DebugUIUtils.getActiveDebugThreadDMContext();

            if (threadContext != null) {
                dspTask = threadContext.getTask();
                if (dspTask != null) {
                    CPUWrapper cpuWrapper = threadContext.getCPUWrapper();
                    // The returned CPU is discarded; only the call itself is kept before the ISA
                    // is read.
                    cpuWrapper.getCpu();

                    // Getting target type string for selected frame
                    isaName = dspTask.getTargetType();
                    // A "TMS320C64XX" task type is replaced by the wrapper's own ISA when they
                    // differ, so later lookups use the more specific name.
                    if (isaName.equals("TMS320C64XX") && !isaName.equals(cpuWrapper.getISA())) { //$NON-NLS-1$
                        isaName = cpuWrapper.getISA();
                    }
                }
            }
        } catch (XPCOMException exception) {
            // Treated as if no active debug task could be found.
        }

        // if isaName is not provided it means that current active session is not valid
        if (isaName == null) {
            // Runs on every event without an active task, not only on a change, and clears
            // fPreviousISAName so the next valid target always triggers a refresh.
            disableAll();
        } else {
            // if current selected target is equal to that one previous, no updates required 
            if (!isaName.equals(fPreviousISAName)) {
                // Recorded before the async refresh runs, so repeated events for the same ISA post
                // no further refreshes.
                fPreviousISAName = isaName;
                // View access must happen on the UI thread, and this listener may be called off
                // it, so the refresh is posted with asyncExec.
                PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {

                    @Override
                    public void run() {
                        IWorkbench workBench = PlatformUI.getWorkbench();
                        IWorkbenchWindow window = workBench.getActiveWorkbenchWindow();
                        // No active window or page (for example during shutdown) means there is no
                        // view to refresh.
                        if (window == null || window.getActivePage() == null) {
                            return;
                        }
                        IViewReference[] viewRefs = window.getActivePage().getViewReferences();
                        for (int index = 0; index < viewRefs.length; index++) {
                            if (viewRefs[index] != null && viewRefs[index].getView(false) instanceof TargetSpecificView) {
                                ((TargetSpecificView) viewRefs[index].getView(false)).reinitializeContentProvider();
                                // Only the first TargetSpecificView found on the page is
                                // refreshed.
                                break;
                            }
                        }
                    }
                });
            }
        }

    }

    /**
     * Returns currently selected target name
     * 
     * @return target name string identifier
     */
    public String getCurrentlySelectedTarget() {
        // Holds the last ISA name for which a refresh was posted, or null after disableAll().
        return fPreviousISAName;
    }
    
    /**
     * Disables all controls
     */
    @SuppressWarnings("synthetic-access")
    private void disableAll() {
        // Cleared synchronously so getCurrentlySelectedTarget() reports null at once, even though
        // the view refresh happens later.
        fPreviousISAName = null;
        
        PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {

            @Override
            public void run() {
                // If there are active or suspended threads, do not change anything
                if (DebugUIUtils.getActiveDebugThreadDMContext() != null) {
                    // Checked again when the posted runnable runs, because a session may have
                    // become active between posting and running; then the view is left as it is.
                    return;
                }

                IWorkbench workBench = PlatformUI.getWorkbench();
                IWorkbenchWindow window = workBench.getActiveWorkbenchWindow();
                if (window == null || window.getActivePage() == null) {
                    return;
                }
                IViewReference[] viewRefs = window.getActivePage().getViewReferences();
                for (int index = 0; index < viewRefs.length; index++) {
                    if (viewRefs[index] != null && viewRefs[index].getView(false) instanceof TargetSpecificView) {
                        ((TargetSpecificView) viewRefs[index].getView(false)).reinitializeContentProvider();
                        // Only the first TargetSpecificView found is reinitialized, matching
                        // debugContextChanged().
                        break;
                    }
                }
            }
        });
    }
}
