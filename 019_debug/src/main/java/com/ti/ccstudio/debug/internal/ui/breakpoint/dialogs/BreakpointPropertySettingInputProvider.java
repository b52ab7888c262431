/*
 * Pushes the edited property set of an existing target breakpoint to the debug session and turns
 * the asynchronous outcome into a synchronous string result. submit dispatches the change onto the
 * session's DSF executor. The request monitor's completion writes into a shared one-slot array,
 * and the calling thread polls that slot until it is filled or five seconds pass.
 */
package com.ti.ccstudio.debug.internal.ui.breakpoint.dialogs;

import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.CCSUtil;
import com.ti.ccstudio.debug.internal.breakpoint.BreakpointTargetData;
import com.ti.ccstudio.debug.internal.breakpoint.CCSBreakpoint;
import com.ti.ccstudio.debug.service.contexts.BreakpointManagerDMContext;

import org.eclipse.cdt.dsf.concurrent.DsfExecutor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.core.runtime.CoreException;

public class BreakpointPropertySettingInputProvider extends AbstractPropertyViewerInputProvider {

    private CCSBreakpoint fBp;

    /**
     * Create a new instance of {@link BreakpointPropertySettingInputProvider}
     * 
     * @param bp is a target breakpoint 
     */
    public BreakpointPropertySettingInputProvider(CCSBreakpoint bp) throws CoreException  {
        // The breakpoint's data must be a BreakpointTargetData, otherwise this cast throws
        // ClassCastException before the field is set.
        super((BreakpointTargetData)bp.getData());
        fBp= bp;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ti.ccstudio.debug.internal.ui.breakpoint.dialogs.AbstractPropertyViewerInputProvider#submit()
     */
    @Override
    public String submit() {
       
        // Single slot shared with the callback: null means still pending, an empty string means
        // success, and any other text is the failure message.
        final String[] error = new String[1];
        try {
            final BreakpointManagerDMContext bpManagerDmc = ((BreakpointTargetData)fBp.getData()).threadDmc
                    .getBreakpointManagerDMContext();
        
            CCSUtil.execute(bpManagerDmc.getSessionId(),
                    new CCSUtil.ExecutorRunnable() {
                        
                public void run(final DsfExecutor executor, DsfServicesTracker tracker) {
                    
                    // Sends the properties of the edited result breakpoint, not those of fBp, as
                    // the new values for fBp.
                    bpManagerDmc.modifyBreakpointProperties(fBp, getResultBreakpoint().getProperties(), new RequestMonitor(executor,
                            null) {
                       
                        @Override
                        protected void handleCompleted() {
                            if (!isSuccess()) {
                                error[0] = getStatus().getMessage();
                            } else {
                                error[0] = "";
                            }

                            super.handleCompleted();
                        }

                    });
                }
            });
        } catch (CoreException e) {
            // If dispatching fails here the slot stays null, so the loop below waits the full five
            // seconds and submit returns null.
            CCSDebugPlugin.log(e);
         }

        int timeOut = 0;

        // wait for the asynchronous request to complete, for at most 5 seconds
        while (timeOut < 5000 && error[0] == null) {
              // Polls in 200 ms steps, so at most 25 sleeps; an interrupt is swallowed and that
              // step does not count toward the limit.
              try {
                  Thread.sleep(200);
                  timeOut += 200;

            } catch (InterruptedException e) {
                // Do nothing
            }
        }

        // Returns null on timeout, "" on success, or the status message on failure.
        return error[0];
    }

}
