package com.ti.ccstudio.debug.internal;

import com.ti.ccstudio.debug.launch.LaunchValidationException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The CCSDebugUI plugin creates an object to fill in some of the UI implementation
 * requirements of the CCSDebugBase plugin.  This is necessary since CCSDebugBase
 * cannot have a dependency of CCSDebugUI, but still needs some UI.
 */
public interface ICCSDebugUIDelegate
{
    /**
     * Display a dialog asking the user to continue or quit in response to a launch failure.
     * 
     * @param error The exception that describes the launch failure.
     * @param interactive true if we have an ability to talk to the user, false if we need to act automatically
     */
    boolean promptLaunchFailed(LaunchValidationException error, boolean interactive);

    /**
     * Forces the disassembly views to refresh their contents.
     */
    void refreshDisassemblyViews();

    /**
     * Open an error message with the specified title and text.
     * 
     * @param strTitle Title message.
     * @param strMsg Message being displayed.
     */
    void openError(String strTitle, String strMsg);

    /**
     * Executes a long operation with a potential user cancel option and progress dialog.  The
     * method will block until the operation completes or the user cancels it. 
     *
     * @param title      The title of the progress dialog.
     * @param msg        The message to display in the progress dialog.
     * @param timeout    The time to allow the operation to run before popping up the dialog.
     * @param cancelable indicates if the operation can be stopped early.
     * @param task       ISafeRunnableWithProgress with long operation to be executed.
     */
    void executeWithProgressDialog(
        String title, String msg, long timeout, boolean cancelable,
        ISafeRunnableWithProgress task);

    /**
     * Interface that should be implemented by objects that can be run safely within a progress 
     * dialog.  Exceptions thrown by this interface will be logged properly and eventually propagated
     * to the source of the request.
     */
    public interface ISafeRunnableWithProgress
    {
        /**
         * Run this operation.  Any exception thrown should indicate an abnormal termination
         * of the request.
         * 
         * @param monitor IProgressMonitor that indicates the state of the job.
         * @throws Exception After an exception is thrown, the safeRun() 'runnable' terminates.
         */
        public void safeRun(final IProgressMonitor monitor) throws Exception;
    }
    
    /**
     * Interface that should be implemented by objects that can be run safely without the concept 
     * of progress monitors.  Exceptions thrown by this interface will be logged properly and 
     * eventually propagated to the source of the request.
     */
    public interface ISafeRunnable
    {
        /**
         * Runs the specified operation.  When any exception is thrown, the safeRun() 'runnable'
         * will be considered to have terminated abnormally.
         *
         * @throws Exception After an exception is thrown, the safeRun() 'runnable'
         * terminates.
         */
        public void safeRun() throws Exception;
    }

}
