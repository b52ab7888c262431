/*
 * Checks and carries out one kind of step (the type is fixed when the object is built) on each
 * execution context in a debug command request. canExecute asks each context's stepping
 * controller, obtained through the context's adapter, whether a step of that type can be queued.
 * It enables the request when any context answers yes, and a counting monitor completes the
 * request once every context has answered. execute queues the step on each context's controller
 * and completes the request without waiting for the steps to finish. Both methods run their work
 * on the inherited executor fExecutor.
 */
package com.ti.ccstudio.debug.ui.commands;

import org.eclipse.cdt.dsf.concurrent.CountingRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.ImmediateExecutor;
import org.eclipse.cdt.dsf.debug.service.IRunControl;
import org.eclipse.cdt.dsf.debug.ui.viewmodel.SteppingController;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.debug.core.commands.IDebugCommandHandler;
import org.eclipse.debug.core.commands.IDebugCommandRequest;
import org.eclipse.debug.core.commands.IEnabledStateRequest;
import org.eclipse.debug.core.commands.IStepIntoHandler;
import org.eclipse.debug.core.commands.IStepOverHandler;
import org.eclipse.debug.core.commands.IStepReturnHandler;

public class CCSStepAnyCommand extends CCSExecutionControlCommand
        implements IDebugCommandHandler, IStepOverHandler, IStepIntoHandler, IStepReturnHandler {
    /**
     * Passed to every canEnqueueStep and enqueueStep call, so one instance serves a single step
     * type.
     */
    protected final IRunControl.StepType stepType;

    public CCSStepAnyCommand(DsfSession session, IRunControl.StepType stepType) {
        super(session);
        this.stepType = stepType;
    }

    @Override
    public void canExecute(final IEnabledStateRequest request) {
        final IRunControl.IExecutionDMContext[] threadCntxs = getExecutionContext(request);
        // With no contexts the request is disabled and completed at once, without a trip to the
        // executor.
        if (threadCntxs == null || threadCntxs.length == 0) {
            request.setEnabled(false);
            request.done();
            return;
        }
        fExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Completes the request only after the done count is reached, so the enabled flag
                // is settled by then.
                CountingRequestMonitor crm = new CountingRequestMonitor(fExecutor, null) {
                    @Override
                    protected void handleCompleted() {
                        request.done();
                        super.handleCompleted();
                    }
                };
                // One done call per context. For example, three contexts need three done calls,
                // each coming from either the null-controller branch or the answer callback.
                crm.setDoneCount(threadCntxs.length);
                for (IRunControl.IExecutionDMContext ctx : threadCntxs) {
                    SteppingController steppingControl = getSteppingController(ctx);
                    // A context with no stepping controller still counts toward the done count but
                    // can never enable the request.
                    if (steppingControl == null) {
                        crm.done();
                        continue;
                    }
                    steppingControl.canEnqueueStep(ctx, stepType,
                            new DataRequestMonitor<Boolean>(ImmediateExecutor.getInstance(), null) {
                                @Override
                                protected void handleCompleted() {
                                    // A failed query counts as no. Only true answers touch the
                                    // flag, so a single yes among several contexts enables the
                                    // command.
                                    boolean canStep = isSuccess() && getData();
                                    if (canStep) {
                                        request.setEnabled(true);
                                    } // to disable the button, we need to make sure no one come back with true
                                    crm.done();
                                };
                            });
                } // end of for
            }

        });

    }

    // @see IDebugCommandHandler
    @Override
    public boolean execute(final IDebugCommandRequest request) {
        final IRunControl.IExecutionDMContext[] threadCntxs = getExecutionContext(request);
        // Returns false when there is nothing to step.
        if (threadCntxs == null || threadCntxs.length == 0) {
            request.done();
            return false;
        }
        fExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Contexts without a controller are skipped silently. Steps are only queued here,
                // and the request is done before any of them runs.
                for (IRunControl.IExecutionDMContext ctx : threadCntxs) {
                    SteppingController steppingControl = getSteppingController(ctx);
                    if (steppingControl != null) {
                        steppingControl.enqueueStep(ctx, stepType);
                    }
                }
                request.done();
            }

        });

        // Under IDebugCommandHandler, the returned value says whether the handler stays enabled
        // while the command runs.
        return true;
    }

    /**
     * A null context gives null. Otherwise the result is whatever the context's adapter lookup
     * returns, which may also be null.
     */
    SteppingController getSteppingController(IRunControl.IExecutionDMContext threadCntx) {
        if (threadCntx != null) {
            return threadCntx.getAdapter(SteppingController.class);
        }
        return null;
    }
}
