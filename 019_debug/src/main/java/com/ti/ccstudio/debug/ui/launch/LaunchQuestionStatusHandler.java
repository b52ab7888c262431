/*
 * Answers launch status questions on the UI thread and returns the answer as a Boolean.
 * handleStatus wraps the work in a SafeRunnable, runs it synchronously on the workbench display
 * and returns its result field. For the advice code it may show an advisor popup for the project
 * passed in; for any other code it asks a yes/no question whose text depends on the status code. A
 * source that is not an Object[] yields null without touching the UI.
 */
package com.ti.ccstudio.debug.ui.launch;

import com.ti.ccstudio.debug.CCSDebugMessages;
import com.ti.ccstudio.debug.internal.ICCSDebugUIDelegate;
import com.ti.ccstudio.debug.launch.CCSLaunchConfig;
import com.ti.ccstudio.debug.ui.CCSDebugUIPlugin;

import java.text.MessageFormat;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.debug.core.IStatusHandler;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Prompts the user when a question is posed to the user
 */
public class LaunchQuestionStatusHandler implements IStatusHandler
{

    /**
     * Records a result and any exception in public fields instead of letting the exception escape
     * syncExec; the caller reads result once syncExec returns.
     */
    abstract static class SafeRunnable implements ICCSDebugUIDelegate.ISafeRunnable, Runnable
    {
        public Object result;
        public Exception failure;

        @Override
        public final void run()
        {
            try
            {
                safeRun();
            }
            catch (Exception x)
            {
                // The exception is stored, not rethrown; handleStatus reads only result, so an
                // exception thrown after the first assignment in safeRun still returns
                // Boolean.TRUE.
                failure = x;
            }
        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.debug.core.IStatusHandler#handleStatus(org.eclipse.core.runtime.IStatus, java.lang.Object)
     */
    public Object handleStatus(final IStatus status, final Object source) throws CoreException
    {
        /* Note: this method sometimes passes in null.
         *       this method should return null in that case */
        if(!(source instanceof Object[]))
        {
            return null;
        }
        final Object[] inputargs = (Object[])source;
        SafeRunnable r = new SafeRunnable()
        {
            @Override
            public void safeRun() throws Exception
            {
                // The default answer is to continue, and every early return below keeps it.
                result = Boolean.TRUE;

                if(status.getCode() == CCSLaunchConfig.ID_CONTINUE_LAUNCH_WITH_ADVICE)
                {
                    IProject project = null;
                    // Only an IProject in the first array slot is used; anything else skips the
                    // advisors and continues the launch.
                    if(inputargs.length > 0 && inputargs[0] instanceof IProject)
                    {
                        project = (IProject)inputargs[0];
                    }
                    if(project == null)
                    {
                        result = Boolean.TRUE;
                        return;
                    }
                    // Run the advisors
                    boolean prompt = false;
                    IPreferenceStore store = null;
                    try
                    {
                        // If reading the store throws, prompt stays false and the advisors are
                        // skipped.
                        store = CCSDebugUIPlugin
                                        .getDefault()
                                        .getPreferenceStore();

                        // returns false if it is not configured.
                        prompt = store.getBoolean("PROMPT_FOR_ADVISOR_REMARKS_ON_LAUNCH");
                    }
                    catch (Exception e)
                    {
                    }
                    if(!prompt)
                    {
                        result = Boolean.TRUE;
                        return;
                    }
                    // A popup return of 10 becomes TRUE; any other value becomes FALSE.
                    int open = ULPAdvisorPopup
                                    .showModalIfNecessary(
                                        project, 
                                        store,
                                        "PROMPT_FOR_ADVISOR_REMARKS_ON_LAUNCH");
                    result = (open == 10 ? Boolean.TRUE : Boolean.FALSE);
                }
                else
                {
                    // Every other status code gets a question dialog on the active shell, and the
                    // user's yes or no becomes the result.
                    result = new Boolean(MessageDialog.openQuestion(
                            getActiveShell(), getTitle(status), getMessage(status, inputargs)));
                }
            }
        };

        // syncExec blocks until the runnable has finished on the UI thread, so result is already
        // set when the next line reads it.
        getDisplay().syncExec(r);
        return r.result;

    }

    private static Display getDisplay()
    {
        return PlatformUI.getWorkbench().getDisplay();
    }

    private static Shell getActiveShell()
    {
        return getDisplay().getActiveShell();
    }

    private String getTitle(IStatus status)
    {
        return CCSDebugMessages.LaunchDelegate_task_launching;
    }

    /**
     * @param status
     * @param inputargs vector of arguments
     */
    private String getMessage(IStatus status, Object[] inputargs)
    {
        // Only the no-project code gets a formatted message, using the name from the first
        // argument or an empty string when that slot is not a String. Every other code gets the
        // generic unspecified-error text.
        if(status.getCode() == CCSLaunchConfig.ID_CONTINUE_LAUNCH_WITH_NO_PROJECT)
        {
            String project = ""; //$NON-NLS-1$
            if(inputargs.length > 0 && inputargs[0] instanceof String)
            {
                project = (String)inputargs[0];
            }
            return MessageFormat.format(CCSDebugMessages.LaunchQuestionStatusHandler_question_continueWithNoProgramLoaded, project);
        }
        return CCSDebugMessages.LaunchDelegate_error_unspecifiedError;
    }

}
