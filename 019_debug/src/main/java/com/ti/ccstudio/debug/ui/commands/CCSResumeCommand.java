/*
 * Implements resume for one DSF session on top of the shared execution-control base. The targets
 * are a single selected container, or otherwise the selected threads. Both the enablement check
 * and the resume are posted to the session's executor, and each request is marked done once its
 * work is dispatched or all answers are in.
 */
package com.ti.ccstudio.debug.ui.commands;

import org.eclipse.cdt.dsf.concurrent.CountingRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.ImmediateExecutor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.debug.service.IRunControl;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.debug.core.commands.IDebugCommandHandler;
import org.eclipse.debug.core.commands.IDebugCommandRequest;
import org.eclipse.debug.core.commands.IEnabledStateRequest;
import org.eclipse.debug.core.commands.IResumeHandler;

/**
 * Responsible to execute the resume command.
 * 
 */
public class CCSResumeCommand extends CCSExecutionControlCommand implements IDebugCommandHandler, IResumeHandler
{
	public CCSResumeCommand(DsfSession session)
	{
		super(session);
	}

    public void canExecute(final IEnabledStateRequest request)
    {
        final IRunControl.IExecutionDMContext[] threadCntxs = getExecutionContext(request);

        // Nothing resolvable is selected, so the request is closed as disabled without touching
        // the executor.
        if (threadCntxs == null || threadCntxs.length == 0)
        {
            request.setEnabled(false);
            request.done();
            return;
        }

        fExecutor.execute(new Runnable() {
            
           public void run() 
           {
               final CountingRequestMonitor crm = new CountingRequestMonitor(fExecutor, null) {
                   @Override
                   protected void handleCompleted() {
                       request.done();
                       super.handleCompleted();
                   }
               };
               // One count per context means request.done fires only after every canResume reply
               // arrives. For three contexts answering false, true and failed, the request ends
               // enabled after the third reply.
               crm.setDoneCount(threadCntxs.length);
               for (IRunControl.IExecutionDMContext ctx : threadCntxs) 
               {
                   getRunControl().canResume(ctx, new DataRequestMonitor<Boolean>(ImmediateExecutor.getInstance(), null) 
                   {
                       @Override
                       protected void handleCompleted() 
                       {
                           // A failed query counts as not resumable but still counts down, and
                           // enabling is only ever set to true, so one resumable context is
                           // enough.
                           boolean canResume = isSuccess() && getData();
                           
                           if (canResume) 
                           {
                               request.setEnabled(true);
                           }
                           crm.done();
                       }
                   });
               }
            }
        });
    }
    
    public boolean execute(final IDebugCommandRequest request)
    {
        final IRunControl.IExecutionDMContext[] threadCntxs = getExecutionContext(request);

        if (threadCntxs == null || threadCntxs.length == 0)
        {
            request.done();
            return false;
        }
        
        fExecutor.execute(new Runnable() {
            public void run() {
                for (IRunControl.IExecutionDMContext ctx : threadCntxs)
                {
                    getRunControl().resume(ctx, new RequestMonitor(fExecutor, null));
                }
                // done follows dispatching the resumes and does not wait for their monitors to
                // complete.
                request.done();
            }
        });
        
        return false;
    }
}
