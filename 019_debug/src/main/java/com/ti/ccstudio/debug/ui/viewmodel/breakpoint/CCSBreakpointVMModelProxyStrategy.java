/*
 * Vets check-box changes in the breakpoints view before the base strategy applies them. setChecked
 * chooses the check by element type: one CCS breakpoint, every breakpoint in an organizer, or one
 * sync-core row. A refusal shows the enable-failed message and returns false. Per-breakpoint
 * checks find the thread whose breakpoint manager name matches the breakpoint's attached thread.
 * They then ask that manager on the session executor whether the breakpoint may be modified,
 * blocking the calling thread until a Boolean answer arrives.
 */
package com.ti.ccstudio.debug.ui.viewmodel.breakpoint;

import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.CCSUtil;
import com.ti.ccstudio.debug.internal.breakpoint.BreakpointTargetData;
import com.ti.ccstudio.debug.internal.breakpoint.CCSBreakpoint;
import com.ti.ccstudio.debug.internal.breakpoint.Messages;
import com.ti.ccstudio.debug.internal.breakpoint.utils.BreakpointUtils;
import com.ti.ccstudio.debug.internal.breakpoint.utils.CCSBreakpointUtils;
import com.ti.ccstudio.debug.service.contexts.BreakpointDMContext;
import com.ti.ccstudio.debug.service.contexts.BreakpointManagerDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.DebugUIUtils;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.DsfExecutor;
import org.eclipse.cdt.dsf.debug.ui.viewmodel.breakpoints.BreakpointOrganizerVMContext;
import org.eclipse.cdt.dsf.debug.ui.viewmodel.breakpoints.BreakpointVMModelProxyStrategy;
import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.cdt.dsf.ui.viewmodel.AbstractVMProvider;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext;
import org.eclipse.jface.viewers.TreePath;

@SuppressWarnings("restriction")
public class CCSBreakpointVMModelProxyStrategy extends BreakpointVMModelProxyStrategy {

    public CCSBreakpointVMModelProxyStrategy(AbstractVMProvider provider, Object rootElement) {
        super(provider, rootElement);
    }

    /**
     * Breakpoint and organizer elements that pass go on to super.setChecked; any other element
     * type goes there directly. An organizer with no breakpoints passes, since the loop finds
     * nothing to refuse.
     */
    @Override
    public boolean setChecked(IPresentationContext context, Object viewerInput, TreePath path, boolean checked) {
        Object element = path.getLastSegment();

        IBreakpoint[] breakpoints = null;
        if (element instanceof CCSBreakpointVMContext) {
            IBreakpoint breakpoint = ((CCSBreakpointVMContext) element).getBreakpoint();
            if (!canSetCheck(breakpoint)) {
                BreakpointUtils.getUIDelegate().showMessage(Messages.Breakpoint__EnableBreakpointFailed);
                return false;
            }
        }
        else if (element instanceof BreakpointOrganizerVMContext) {
            breakpoints = ((BreakpointOrganizerVMContext) element).getBreakpoints();
            for (IBreakpoint breakpoint : breakpoints) {
                if (!canSetCheck(breakpoint)) {
                    BreakpointUtils.getUIDelegate().showMessage(Messages.Breakpoint__EnableBreakpointFailed);
                    return false;
                }
            }
        } else if (element instanceof CCSBreakpointCoreInfoVMContext) {
            // A sync-core row returns true when allowed and never reaches super.setChecked, so the
            // base strategy does not apply the check to that row.
            BreakpointDMContext.SyncCore syncCore = ((CCSBreakpointCoreInfoVMContext)element).syncCore;
            if (!canSetCheck(syncCore.threadDmc, syncCore.bp)) {
                BreakpointUtils.getUIDelegate().showMessage(Messages.Breakpoint__EnableBreakpointFailed);
            } else {
                return true;
            }

            return false;
        }

        return super.setChecked(context, viewerInput, path, checked);
    }

    /**
     * A null thread context allows the change without asking. The one-slot array carries the
     * answer from the executor thread back to this one; null there means no answer yet.
     */
    private boolean canSetCheck(final ThreadDMContext threadDmc, final com.ti.debug.engine.IBreakpoint dsBp) {
        if (threadDmc != null) {
            final Object lock = new Object();
            final Boolean result[] = new Boolean[1];

            CCSUtil.execute(threadDmc.getSessionId(), new CCSUtil.ExecutorRunnable(){
                public void run(DsfExecutor executor, DsfServicesTracker t) {
                    try {
                        BreakpointManagerDMContext bpManagerDmc = threadDmc.getBreakpointManagerDMContext();

                        DataRequestMonitor<Boolean> drm = new DataRequestMonitor<Boolean>(executor, null) {

                            @Override
                            protected void handleCompleted() {
                                // A missing data value, as on a failed request, counts as refusal,
                                // so the waiting loop always ends with a Boolean.
                                Boolean data = getData();
                                if (data != null) {
                                    result[0] = data;
                                } else {
                                    result[0] = false;
                                }
                                super.handleCompleted();
                            }

                            @Override
                            protected void handleRejectedExecutionException() {
                                // When the executor refuses the callback, handleCompleted never
                                // runs, so false is set here to release the waiting loop.
                                result[0] = false;
                            }

                        };
                        bpManagerDmc.allowModifyBreakpoint(drm, dsBp);
                    } catch (RuntimeException e) {
                        CCSDebugPlugin.log(e);
                        // A failure while getting the manager or posting the request refuses the
                        // change rather than leaving the caller waiting.
                        result[0] = false;
                    }
                }

                @Override
                public void failed(String reason) {
                    result[0] = false;
                }

                /*
                 * (non-Javadoc)
                 * @see com.ti.ccstudio.debug.CCSUtil.ExecutorRunnable#completed()
                 */
                public void completed() {
                    synchronized (lock) {
                        lock.notify();
                    }
                }
            });

            // The loop checks result, not the notify, so a notify that comes early or is missed
            // only costs up to 500 ms per pass. If the request fails or throws, the result is set to
            // false; interrupting this thread ends the wait and refuses the change.
            while (result[0] == null) {
                synchronized (lock) {
                    try {
                        lock.wait(500);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        return false;
                    }
                }
            }

            if (result[0]) {
                return true;
            } else {
                return false;
            }
        }

        return true;
    }


    /**
     * Anything that is not a CCSBreakpoint is refused, a breakpoint without target data is
     * allowed, and failing to read the data refuses.
     */
    private boolean canSetCheck(IBreakpoint breakpoint) {
        if (!(breakpoint instanceof CCSBreakpoint)) {
            return false;
        }

        CCSBreakpoint ccsBreakpoint = (CCSBreakpoint)breakpoint;
        BreakpointTargetData data = null;
        try {
            data = (BreakpointTargetData) ccsBreakpoint.getData();
            if (data == null) {
                return true;
            }
        } catch (CoreException e) {
            return false;
        }

        com.ti.debug.engine.IBreakpoint bpService = data.bpDmc.getBreakpoint();
        // If no thread matches, the context is null and the two-argument check allows the change.
        ThreadDMContext threadDmc = getThreadDMContext(breakpoint);

        return canSetCheck(threadDmc, bpService);
    }

    /**
     * Returns the first debug thread whose breakpoint manager name equals the breakpoint's
     * attached thread name, or null when none matches or the thread list cannot be read (that
     * error is logged).
     */
    private ThreadDMContext getThreadDMContext(IBreakpoint bp) {
        ThreadDMContext threadDmc = null;
        try {
            ThreadDMContext[] threadDmcs = DebugUIUtils.getDebugThreadDMContexts();
            for (ThreadDMContext dmc : threadDmcs) {
                String attachedThread = CCSBreakpointUtils.getAttachedThread(bp);
                if (dmc.getBreakpointManagerDMContext().getName().equals(attachedThread)) {
                    threadDmc = dmc;
                    break;
                }
            }

            return threadDmc;
        } catch (CoreException e) {
            CCSDebugPlugin.log(e);
        }
        return null;
    }
}
