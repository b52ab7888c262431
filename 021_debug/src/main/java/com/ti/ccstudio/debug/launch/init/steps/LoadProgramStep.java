/*
 * Loads the configured program for the thread's CPU, either fully or as symbols only, depending on
 * the configured load mode. With no program configured, the step succeeds at once. A full load
 * requires that the thread can load a program; if not, an error goes to the console and the step
 * ends without loading. A load failure fails the step unless soft launch failures are ignored, in
 * which case an error dialog is shown and the launch continues.
 */
package com.ti.ccstudio.debug.launch.init.steps;

import com.ti.ccstudio.debug.CCSDebugMessages;
import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.internal.PerformanceTraceProbe;
import com.ti.ccstudio.debug.launch.CCSLaunchAttributes;

import org.eclipse.cdt.dsf.concurrent.RequestMonitor;

public class LoadProgramStep extends DynamicStep {

	public LoadProgramStep(DynamicStepInitData data) {
		super(data);
	}

	public void execute(RequestMonitor rm) {
		PerformanceTraceProbe p = new PerformanceTraceProbe("LoadProgramStep"); //$NON-NLS-1$
		String program = data.config.getProgram(data.thread.getCPUWrapper());
		
		if (program == null || program.length() == 0) {
			p.complete("no load"); //$NON-NLS-1$
			rm.done();
			return;
		}
		
		// Only the ALL mode loads the program onto the target; every other mode takes the else
		// branch and loads symbols only.
		if(data.config.getLoadProgram(data.thread.getCPUWrapper()).equals(CCSLaunchAttributes.ATTR_LOAD_PROGRAM_VALUES.ALL)){
			//check if target is connected
			if(!data.thread.canLoadProgram()){
				String threadId = data.thread.getDisplayName();
				String message = "Target must be connected before loading program.\n";
				// rm.done below still completes the step successfully, so later steps run even
				// though nothing was loaded.
				data.application.fireConsoleOutput(threadId+" : "+message, "error");
				p.complete("no load"); //$NON-NLS-1$
				rm.done();
				return;
			}

			data.thread.loadProgram(program,
					new RequestMonitor(data.session.getExecutor(), rm) {
	                protected void handleFailure() {
	    				p.complete("failed"); //$NON-NLS-1$
						// With soft failures ignored, rm is completed directly instead of
						// receiving the failure, so the sequence continues. The dialog appears
						// only when the status carries a message.
						if (ignoreSoftLaunchFailures()) {
							String error = getStatus().getMessage();
	                        if (error != null) {
	                            CCSDebugPlugin.getDefault().getDebugUIDelegate().openError(CCSDebugMessages.LoadProgramHandler_error_dialog_title, error);
	                        }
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


		} else {

			// Failure handling matches the full load, except that the dialog uses the symbol-load
			// title.
			data.thread.loadSymbol(program,0,0,
					new RequestMonitor(data.session.getExecutor(), rm) {
	                protected void handleFailure() {
	    				p.complete("failed"); //$NON-NLS-1$
						if (ignoreSoftLaunchFailures()) {
							String error = getStatus().getMessage();
	                        if (error != null) {
	                            CCSDebugPlugin.getDefault().getDebugUIDelegate().openError(CCSDebugMessages.LoadSymbolsHandler_error_dialog_title, error);
	                        }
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
}
