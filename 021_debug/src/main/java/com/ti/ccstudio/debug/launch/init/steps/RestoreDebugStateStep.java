/*
 * Restores the thread's last debug state when the restore option is selected for it and its target
 * is connected or still connecting. Otherwise the step completes at once.
 */
package com.ti.ccstudio.debug.launch.init.steps;

import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.IDebugFilter;
import com.ti.ccstudio.debug.internal.PerformanceTraceProbe;
import com.ti.ccstudio.debug.service.BreakpointService;
import com.ti.ccstudio.debug.service.contexts.ICCSExecutionDMContext;

import org.eclipse.cdt.dsf.concurrent.RequestMonitor;

public class RestoreDebugStateStep extends DynamicStep {

	public RestoreDebugStateStep(DynamicStepInitData data) {
		super(data);
	}

	public void execute(RequestMonitor rm) {
		PerformanceTraceProbe p = new PerformanceTraceProbe("RestoreDebugStateStep"); //$NON-NLS-1$

		boolean restore = BreakpointService.isRestoreDebugStateSelected(data.thread);
        ICCSExecutionDMContext execContext = data.thread.getExecutionDMContext();
        
        boolean connectedOrConnecting = execContext.isConnected() || execContext.isConnecting();

        if ( restore && connectedOrConnecting) {
            if (CCSDebugPlugin.DEBUG) CCSDebugPlugin.debug("EarlyStartup restoring last debug state", IDebugFilter.BREAKPOINT); //$NON-NLS-1$
            
        	// Restore the last debug state if the user has selected this
        	// option and the target is connected or connecting.
            data.thread.restoreDebugState(rm);
        }
        else {
        	rm.done();
        }
        // Runs right after the restore is started, so the probe's timing covers only the start of
        // the restore, not its whole run.
        p.complete();
	}
}
