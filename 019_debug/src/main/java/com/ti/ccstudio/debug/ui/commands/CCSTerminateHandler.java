/*
 * Decides whether to terminate, and terminates, the launches behind the selected debug elements of
 * one DSF session. canExecute and execute both first map the request's elements to the set of
 * launches owned by their application contexts in this session. The launch calls then run in a
 * system job off the caller's thread, and the job completes the request. A services tracker for
 * the session is created in the constructor and released by dispose.
 */
package com.ti.ccstudio.debug.ui.commands;

import com.ti.ccstudio.debug.service.contexts.ApplicationDMContext;
import com.ti.ccstudio.debug.ui.CCSDebugUIPlugin;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.cdt.dsf.ui.viewmodel.datamodel.IDMVMContext;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.commands.IDebugCommandRequest;
import org.eclipse.debug.core.commands.IEnabledStateRequest;
import org.eclipse.debug.core.commands.ITerminateHandler;

public class CCSTerminateHandler implements ITerminateHandler {
    /**
     * Only elements whose application context carries this session's id are handled.
     */
    private final DsfSession fSession;
    /**
     * Bound to the session id; dispose must be called to release it.
     */
    private final DsfServicesTracker fTracker;

    public CCSTerminateHandler(DsfSession session) {
        fSession = session;
        fTracker = new DsfServicesTracker(CCSDebugUIPlugin.getDefault().getBundle().getBundleContext(),
                session.getId());
    }

    public void dispose() {
        fTracker.dispose();
    }

    @Override
    public void canExecute(final IEnabledStateRequest request) {
        // The launches are collected on the calling thread, before the job is scheduled.
        final Set<ILaunch> launches = getLauches(request);
        Job updateTerminateActionJob = new Job("Updates terminating action.") {
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                // Enabled only when at least one launch was found and every launch can terminate.
                // An empty set, or a single launch that refuses, disables the command.
                boolean canExecute = launches.size() > 0;
                for (ILaunch launch : launches) {
                    if (!launch.canTerminate()) {
                        canExecute = false;
                        break;
                    } //end for if
                }//end for for
                request.setEnabled(canExecute);
                request.done();
                return Status.OK_STATUS;
            }// end for run method.
        };
        // As a system job it is normally kept out of the user's progress display.
        updateTerminateActionJob.setSystem(true);
        updateTerminateActionJob.schedule();
    }//end for canExecute

    @Override
    public boolean execute(final IDebugCommandRequest request) {
        final Set<ILaunch> launches = getLauches(request);
        Job terminateJob = new Job("Terminating CCS launches.") {
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                for (ILaunch launch : launches) {
                    // Launches that cannot terminate are skipped, and a DebugException from
                    // terminate is dropped, so the remaining launches are still tried.
                    if (launch.canTerminate()) {
                        try {
                            launch.terminate();
                        } catch (DebugException e) {}
                    } //end for if
                }//end for for launches
                // The request completes only after every launch has been visited.
                request.done();
                return Status.OK_STATUS;
            }//end for run method.
        };//end for job anonymous class.
        terminateJob.setSystem(true);
        terminateJob.schedule();
        // Returns false, so under the handler interface the command is not kept enabled while the
        // job runs.
        return false;
    }//end for execute

    /**
     * Skips elements that are not IDMVMContext, have no ApplicationDMContext ancestor, or belong
     * to another session. The HashSet keeps each launch once, so two selected threads of the same
     * application give one launch.
     */
    private Set<ILaunch> getLauches(IDebugCommandRequest request) {
        Set<ILaunch> ret = new HashSet<>();
        Object[] elements = request.getElements();
        for (Object element : elements) {
            if (element instanceof IDMVMContext) {
                IDMVMContext vmc = (IDMVMContext) element;
                ApplicationDMContext appCtx = (ApplicationDMContext) DMContexts
                        .getAncestorOfType(vmc.getDMContext(), ApplicationDMContext.class);
                if (appCtx != null && appCtx.getSessionId().equals(fSession.getId())) {
                    ret.add(appCtx.launch);
                }//end for if
            }// end for if
        }//end for for
        return ret;
    }//end for getLauches

}//end for CCSTerminateHandler
