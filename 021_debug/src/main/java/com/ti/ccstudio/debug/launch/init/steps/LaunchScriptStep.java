/*
 * Runs the configured launch script in the Rhino JavaScript engine inside a progress dialog, and
 * completes the step only after the script has ended. For script-based configurations it first
 * puts the configuration's script variables into the shared scope as globals, then evaluates a
 * load() of the script path. On completion it reports any exception to the console, records it on
 * the launch, removes those globals and sets a flag that a polling loop waits on. Cancelling the
 * dialog or the launch's monitor interrupts the engine.
 */
package com.ti.ccstudio.debug.launch.init.steps;

import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.IDebugFilter;
import com.ti.ccstudio.debug.internal.ICCSDebugUIDelegate;
import com.ti.ccstudio.debug.internal.PerformanceTraceProbe;
import com.ti.ccstudio.debug.launch.CCSLaunch;
import com.ti.ccstudio.rhino.RhinoPlugin;
import com.ti.ccstudio.rhino.SafeRunnable;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptableObject;

public class LaunchScriptStep extends DynamicStep {

	/**
	 * Names of globals put into the shared scope for this run, kept so the completion handler can
	 * remove them; reset to an empty map afterward.
	 */
	private Map<String,String> vars = new HashMap<String, String>();

	public LaunchScriptStep(DynamicStepInitData data) {
		super(data);
	}

	public void execute(RequestMonitor rm) {
		PerformanceTraceProbe p = new PerformanceTraceProbe("LaunchScriptStep"); //$NON-NLS-1$
		final String launchScriptPath = data.config.getLaunchScript();
		// A null, empty or whitespace-only path means there is no script, so the step succeeds at
		// once.
		if (launchScriptPath == null || launchScriptPath.trim().length() <= 0) {
			p.complete("no script"); //$NON-NLS-1$
			rm.done();
			return;
		}
		if (CCSDebugPlugin.DEBUG) CCSDebugPlugin.debug("Start jscript.", IDebugFilter.APPLICATION);                                     //$NON-NLS-1$

		// Run the script in Rhino inside a progress dialog and wait for it
		// to finish before completing this step.
		final boolean[] done = new boolean[1];
		
		// The portable form uses forward slashes, so the path can be placed inside the quoted
		// load() call without backslash escapes.
		final String path = new Path(launchScriptPath).toPortableString();                            

		CCSDebugPlugin.getDefault().getDebugUIDelegate().executeWithProgressDialog(
				"Executing Launch Script",  //$NON-NLS-1$
				path, 
				10000L,
				true, 
				new ICCSDebugUIDelegate.ISafeRunnableWithProgress() {
			public void safeRun(IProgressMonitor pm) throws Exception {
				pm.beginTask(path, IProgressMonitor.UNKNOWN);
				// Clears any exception left by an earlier run, so a stale failure is not reported
				// for this one.
				CCSLaunch.setMRLaunchScriptException(null);
				RhinoPlugin.execute(new SafeRunnable() {
					protected void safeRun() throws Exception {
						if (data.config.isScriptBased()) {
							vars = data.config.getScriptVars();
              				for (Map.Entry<String, String> entry : vars.entrySet()) {
              					String name = entry.getKey();
              					String value = entry.getValue();
              					Object configPathJS = Context.javaToJS(value, RhinoPlugin.getScriptableScope());
              					ScriptableObject.putProperty(RhinoPlugin.getScriptableScope(), name, configPathJS);
              				}
						}
						
						RhinoPlugin.getScriptingContext().evaluateString(
								RhinoPlugin.getScriptableScope(), "load(\"" + path + "\")", //$NON-NLS-1$ //$NON-NLS-2$
								              "Executing Launch Script", 0, null); //$NON-NLS-1$
					}
					protected void handleCompleted() {
						// Only Exception failures are reported: the message goes to the
						// application console as an error and the exception is stored on the
						// launch.
						if(failure instanceof Exception){
							data.application.fireConsoleOutput(failure.getMessage(), "error");
							CCSLaunch.setMRLaunchScriptException(failure);
						}
						// Removes each injected global by name, which also drops any value the
						// script itself assigned under that name.
						for (Map.Entry<String, String> entry : vars.entrySet()) {
							String name = entry.getKey();
							Object property = ScriptableObject.getProperty(RhinoPlugin.getScriptableScope(), name);
							if(property != null)
								ScriptableObject.deleteProperty(RhinoPlugin.getScriptableScope(), name);
						}
						vars = new HashMap<String, String>();
						// Setting the flag releases the polling loop below, which then completes
						// the step.
						done[0] = true;
						if (CCSDebugPlugin.DEBUG) CCSDebugPlugin.debug("Completed jscript.", IDebugFilter.APPLICATION);                                     //$NON-NLS-1$
					}
				});
				// Polls every 100 ms. Cancellation from either monitor interrupts Rhino, but the
				// loop keeps waiting until the completion handler sets the flag.
				while (!done[0]) {
					if (pm.isCanceled() || data.progressMonitor.isCanceled()) {
						RhinoPlugin.interrupt();
					}
					try {
						Thread.sleep(100);
					} catch (Throwable t) {
					}
				}
				p.complete();
				// rm is completed from inside the progress runnable rather than from execute, so
				// the sequence does not move on until the script has ended.
				rm.done();
			}
		});
	}
}
