/*
 * Handles the platform restart command for one DSF session by resolving the selected elements to
 * thread contexts and then to their container. Both the enabled check and the restart itself run
 * in system jobs, and each job calls request.done whether or not a container was found. The
 * services tracker is created per session and is released through dispose.
 */
package com.ti.ccstudio.debug.ui.commands;

import com.ti.ccstudio.debug.service.contexts.ContainerDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.CCSDebugUIPlugin;
import com.ti.ccstudio.debug.ui.DebugUIUtils;

import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.commands.IDebugCommandRequest;
import org.eclipse.debug.core.commands.IEnabledStateRequest;
import org.eclipse.debug.core.commands.IRestartHandler;

public class CCSRestartHandler implements IRestartHandler
{

    private final DsfSession fSession;
    private final DsfServicesTracker fTracker;

    public CCSRestartHandler(DsfSession session)
    {
        fSession = session;
        fTracker = new DsfServicesTracker(CCSDebugUIPlugin.getDefault().getBundle().getBundleContext(), session.getId());
    }
    
    public void dispose()
    {
        fTracker.dispose();
    }
    
    public void canExecute(final IEnabledStateRequest request)
    {
        final Object[] elements = request.getElements();
        // Elements are converted on the calling thread, and only the container lookup and the
        // restart query move into the job.
        final ThreadDMContext[] threadDmcs = DebugUIUtils.getDebugThreadDMContexts(elements);
        Job job = new Job("Updating restart command") //$NON-NLS-1$
        {
            {
                // DECORATE is the lowest job priority, so this enablement query yields to other
                // scheduled work.
                setPriority(Job.DECORATE);
                setSystem(true);
            }

            @Override
            protected IStatus run(IProgressMonitor monitor)
            {
                ContainerDMContext ctx = AbstractDebugHandler.getContainerDMContext(threadDmcs);
                // Defaults to disabled, so an empty selection or a thread without an application
                // ancestor greys out restart.
                boolean enabled = false;
                if(ctx!=null)
                    enabled = ctx.canAnyRestart();
                request.setEnabled(enabled);
                request.done();
                return Status.OK_STATUS;
            }
        };
        job.schedule();
    }

    public boolean execute(final IDebugCommandRequest request)
    {
        final Object[] elements = request.getElements();
        final ThreadDMContext[] threadDmcs = DebugUIUtils.getDebugThreadDMContexts(elements);
        Job job = new Job("Restarting...") //$NON-NLS-1$
        {
            {
                setSystem(true);
            }

            @Override
            protected IStatus run(IProgressMonitor monitor)
            {
                ContainerDMContext ctx = AbstractDebugHandler.getContainerDMContext(threadDmcs);
                if(ctx!=null)
                    ctx.restart();
                // done is called whether or not a container was found, so the request is completed
                // either way.
                request.done();
                return Status.OK_STATUS;
            }
        };
        job.schedule();
        return false;
    }

}
