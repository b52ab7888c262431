/*
 * Connects the thread to its target when the thread's ConnectOnStartup property is set, and
 * otherwise finishes at once. A failed connect fails the step unless the thread ignores soft
 * launch failures; in that case the step succeeds and the launch continues.
 */
package com.ti.ccstudio.debug.launch.init.steps;

import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.IDebugFilter;
import com.ti.ccstudio.debug.internal.PerformanceTraceProbe;

import org.eclipse.cdt.dsf.concurrent.RequestMonitor;

public class TargetConnectStep extends DynamicStep {

	public TargetConnectStep(DynamicStepInitData data) {
		super(data);
	}

	public void execute(RequestMonitor rm) {
		PerformanceTraceProbe p = new PerformanceTraceProbe("TargetConnectStep"); //$NON-NLS-1$
		if (!getBooleanProperty("ConnectOnStartup")) { //$NON-NLS-1$
			p.complete("no connect");		 //$NON-NLS-1$
			rm.done();
			return;
		}

    	if (CCSDebugPlugin.DEBUG) CCSDebugPlugin.debug("Connecting to "+data.thread.getId(), IDebugFilter.APPLICATION);                        //$NON-NLS-1$

    	// Connect to the target
        data.thread.connect(new RequestMonitor(data.session.getExecutor(), rm) {
            protected void handleFailure() {
				p.complete("failed"); //$NON-NLS-1$
				// rm is completed directly, skipping super.handleFailure, so the failure status
				// never reaches rm.
				if (ignoreSoftLaunchFailures()) {
    				rm.done();
                    return;
                }
                super.handleFailure();
            }
            
        	protected void handleSuccess() {
				p.complete();
				super.handleSuccess();
            }

        });
	}

}
