/*
 * Performs an instruction-level step into for the selected threads. A single selected thread with
 * a stepping controller has the step queued through that controller, and every other case falls
 * back to the container's own assembly step.
 */
package com.ti.ccstudio.debug.ui.commands;

import com.ti.ccstudio.debug.service.contexts.ContainerDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;

import org.eclipse.cdt.dsf.concurrent.DsfRunnable;
import org.eclipse.cdt.dsf.debug.service.IRunControl;
import org.eclipse.cdt.dsf.debug.ui.viewmodel.SteppingController;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * Step into command
 */
public class AssemblyStepIntoHandler extends AbstractDebugHandler
{
    @Override
    protected void doExecute(final ThreadDMContext[] threadDmcs,
            ExecutionEvent event) throws ExecutionException
    {
        if(threadDmcs.length==1&&threadDmcs[0]!=null)
        {
            final SteppingController sc = (SteppingController) threadDmcs[0].getAdapter(SteppingController.class);
            if (sc != null)
            {
                final DsfSession session = DsfSession.getSession(threadDmcs[0].getSessionId());
                // The step is queued on the session's DSF executor thread rather than run in this
                // background job, and the return below keeps the container step from also running.
                session.getExecutor().submit(new DsfRunnable()
                {
                    public void run()
                    {
                        sc.enqueueStep(threadDmcs[0], IRunControl.StepType.INSTRUCTION_STEP_INTO);
                    }
                });               
    
                return;
            }
        }
        // Several threads, a null entry or a missing controller reach here, while an empty
        // selection gives a null container and does nothing.
        ContainerDMContext ctx = getContainerDMContext(threadDmcs);
        if (ctx != null)
        {
            ctx.asmStepInto();
        }
    }
}
