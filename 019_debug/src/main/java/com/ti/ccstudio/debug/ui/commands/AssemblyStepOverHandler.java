/*
 * Performs an instruction-level step over, mirroring the step-into handler but with the over step
 * type. It runs inside the background job started by the base handler, so stepping-controller work
 * is handed to the session's executor.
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
 * Step over command
 */
public class AssemblyStepOverHandler extends AbstractDebugHandler
{

    @Override
    protected void doExecute(final ThreadDMContext[] threadDmcs,
        ExecutionEvent event) throws ExecutionException
    {
        // Use the stepping controller for a single thread if one is available,
        // otherwise fall back to the container's assembly step over.
        if(threadDmcs.length==1&&threadDmcs[0]!=null)
        {
            // The controller is looked up as an adapter of the thread context, and a null result
            // sends the single-thread case to the container fallback.
            final SteppingController sc = (SteppingController) threadDmcs[0].getAdapter(SteppingController.class);
            if (sc != null)
            {
                final DsfSession session = DsfSession.getSession(threadDmcs[0].getSessionId());
                session.getExecutor().submit(new DsfRunnable()
                {
                    public void run()
                    {
                        sc.enqueueStep(threadDmcs[0], IRunControl.StepType.INSTRUCTION_STEP_OVER);
                    }
                });               
    
                // Returning here matters: without it the container step would also run, stepping
                // twice.
                return;
            }
        }
        ContainerDMContext ctx = getContainerDMContext(threadDmcs);
        if (ctx != null)
        {
            ctx.asmStepOver();
        }
    }
}
