/*
 * Starts breakpoint tracking for the step's thread as one launch-initialization step, timed by a
 * performance probe. If no breakpoint service is found through the tracker, the step finishes at
 * once. Otherwise it finishes only when the service reports back through a request monitor chained
 * to the sequence's monitor.
 */
package com.ti.ccstudio.debug.launch.init.steps;

import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.IDebugFilter;
import com.ti.ccstudio.debug.internal.PerformanceTraceProbe;
import com.ti.ccstudio.debug.service.BreakpointService;

import org.eclipse.cdt.dsf.concurrent.RequestMonitor;

public class BreakpointTrackingStep extends DynamicStep {

	public BreakpointTrackingStep(DynamicStepInitData data) {
		super(data);
	}

	public void execute(RequestMonitor rm) {
		PerformanceTraceProbe p = new PerformanceTraceProbe("BreakpointTrackingStep"); //$NON-NLS-1$
		BreakpointService bpService = data.tracker.getService(BreakpointService.class);
		if (bpService == null) {
			p.complete("no serivce"); //$NON-NLS-1$
			rm.done();
			return;
		}
        if (CCSDebugPlugin.DEBUG) CCSDebugPlugin.debug("EarlyStartup start tracking breakpoint", IDebugFilter.BREAKPOINT); //$NON-NLS-1$                    
        // The child monitor runs on the session executor and closes the probe before handing the
        // result on to rm, so a failure reported by the service fails this step.
        bpService.startTrackingBreakpoint(data.thread, new RequestMonitor(data.session.getExecutor(), rm) {
        	protected void handleCompleted() {
        		p.complete();
        		super.handleCompleted();
        	}
        });
	}

}
