package com.ti.ccstudio.debug.internal.breakpoint;

import com.ti.ccstudio.debug.service.contexts.ApplicationDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.core.runtime.IPath;

/**
 * This interface provides opportunities for breakpoint commands to seek user input
 * from dialog boxes launched specific to the UI.
 *
 */
public interface IBreakpointUIDelegate {
    
    /**
     * Return values of openDialog.
     */
    int OK = 0;
    int Cancel = 1;
    
    /**
     * Get the selected threads for this application, delivered through the DataRequestMonitor.
     * @param appDmc
     * @param monitor
     */
    public void getSelectedThreadContext(ApplicationDMContext appDmc, DataRequestMonitor<ThreadDMContext[]> monitor);

    /**
     * Blocking counterpart of the request-monitor version above.
     */
    public ThreadDMContext[] getSelectedThreadContext(ApplicationDMContext appDmc);

    /**
     * Launch a dialog where the user can pick a thread when multiple threads are selected.
     * The result is delivered through the DataRequestMonitor.
     * @param threads
     * @param monitor
     */
    public void openThreadSelectionDialog(ThreadDMContext[] threads, DataRequestMonitor<ThreadDMContext[]> monitor);
    
    /**
     * Returns OK or Cancel; cancel decides whether a Cancel choice is offered.
     */
    public int openDialog(String title, String message, boolean cancel);
    
    public void showMessage(String message);
    
    /**
     * Paths of the files open in editors.
     */
    public IPath[] getOpenEditorPaths();
}
