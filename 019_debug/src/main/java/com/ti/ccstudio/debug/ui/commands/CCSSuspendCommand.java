/*
 * Checks and carries out suspend on each execution context in a debug command request through the
 * run control service. canExecute asks the service about every context on the session executor. It
 * enables the request when any context can suspend, and completes the request once a counting
 * monitor has heard back from all of them. execute issues a suspend for each context on the
 * executor and completes the request without waiting for the results.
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
import org.eclipse.debug.core.commands.ISuspendHandler;

public class CCSSuspendCommand extends CCSExecutionControlCommand
        implements IDebugCommandHandler, ISuspendHandler {

    public CCSSuspendCommand(DsfSession session) {
        super(session);
    }//end for cs

    @Override
    public void canExecute(final IEnabledStateRequest request) {
        final IRunControl.IExecutionDMContext[] threadCntxs = getExecutionContext(request);
        // An empty or missing context list disables the command right away.
        if (threadCntxs == null || threadCntxs.length == 0) {
            request.setEnabled(false);
            request.done();
            return;
        }
        fExecutor.execute(new Runnable() {

            @Override
            public void run() {
                CountingRequestMonitor crm = new CountingRequestMonitor(fExecutor, null) {
                    @Override
                    protected void handleCompleted() {
                        request.done();
                        super.handleCompleted();
                    }
                };
                // The done count equals the number of contexts, so request.done waits for every
                // canSuspend answer. For example, two contexts need two crm.done calls.
                crm.setDoneCount(threadCntxs.length);
                for (IRunControl.IExecutionDMContext ctx : threadCntxs) {
                    getRunControl().canSuspend(ctx,
                            new DataRequestMonitor<Boolean>(ImmediateExecutor.getInstance(), null) {
                                @Override
                                protected void handleCompleted() {
                                    // A failed query counts as no. Only true answers set the flag,
                                    // so one suspendable context is enough to enable the command.
                                    boolean canSuspned = isSuccess() && getData();
                                    if (canSuspned) {
                                        request.setEnabled(true);
                                    }
                                    crm.done();

                                }

                            });
                }
            }
        });
    }//end for canExecute

    @Override
    public boolean execute(final IDebugCommandRequest request) {
        final IRunControl.IExecutionDMContext[] threadCntxs = getExecutionContext(request);
        if (threadCntxs == null || threadCntxs.length == 0) {
            request.done();
            return false;
        }
        fExecutor.execute(new Runnable() {
            @Override
            public void run() {
                for (IRunControl.IExecutionDMContext ctx : threadCntxs) {
                    // Each suspend gets its own monitor with no parent, so its outcome is never
                    // passed on to the request.
                    getRunControl().suspend(ctx, new RequestMonitor(fExecutor, null));
                }
                // The request is done as soon as the suspend calls are issued, not when they
                // finish.
                request.done();
            }
        });
        // Returns false even after issuing suspends, which under the handler interface means the
        // handler is not kept enabled while the command runs.
        return false;
    }//end for execute
}//end for CCSSuspendCommand
