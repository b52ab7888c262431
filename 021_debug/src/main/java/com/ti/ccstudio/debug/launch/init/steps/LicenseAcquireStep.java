/*
 * Checks for a debugger license for the launch's devices in a background job scheduled five
 * seconds later, while the step itself finishes at once so the launch goes on. Before scheduling,
 * it captures the application, CPU wrappers and launch, and registers a listener that marks the
 * step terminated if that application is about to be deconfigured. The job removes the listener
 * first and skips the check if the launch was terminated. Otherwise it gathers device properties,
 * asks the license manager for a license and, on a negative state, shows the failure and
 * terminates the launch.
 */
package com.ti.ccstudio.debug.launch.init.steps;

import com.ti.ccstudio.core.target.config.TargetConfigurationManager;
import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.launch.CCSLaunch;
import com.ti.ccstudio.debug.launch.CPUWrapper;
import com.ti.ccstudio.debug.launch.LaunchValidationException;
import com.ti.ccstudio.debug.licensing.LicenseManager;
import com.ti.debug.engine.IApplication;
import com.ti.license.ILicenseAction;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class LicenseAcquireStep extends DynamicStep {

	CCSLaunch.ILaunchInProgressListener lipListener = null;
	
	/**
	 * Set by the listener when this step's application is about to be deconfigured; the job then
	 * skips the license check.
	 */
	boolean launchTerminated = false;
	
	IApplication app = null;
	
	String targetConfigFile = null;
	
	CPUWrapper[] cpuWrappers = null;
	
	CCSLaunch launch = null;
	
	public LicenseAcquireStep(DynamicStepInitData data) {
		super(data);
	}

	String acquireLicense() {
		Map<String, String> deviceProperties = new HashMap<String, String>() ;
		
		// Goes from the last CPU to the first, so with putAll an earlier CPU's value wins on a
		// repeated key. Example: if CPU 0 and CPU 2 both give key K, CPU 0's value is kept.
		for (int i=cpuWrappers.length-1; i>=0 ; i--) {
			Map<String , String> tempDeviceProperties = TargetConfigurationManager.INSTANCE.getDeviceProperties(targetConfigFile, cpuWrappers[i].getCpu()) ;
			deviceProperties.putAll(tempDeviceProperties) ;
		}

		ILicenseAction fLicenseAction = LicenseManager.INSTANCE.acquireLicense(deviceProperties,new NullProgressMonitor());

		// A negative action state means acquisition failed, and its dialog message becomes the
		// error. A null action or a non-negative state returns null, which the job treats as
		// success.
		if (fLicenseAction != null && fLicenseAction.getState() < 0){
			return fLicenseAction.getDialogMessage();
		}
		return null;
	}
	
	public void execute(final RequestMonitor rm) {
		targetConfigFile = data.config.getTargetConfigFile();
		app = data.application.app; 
		cpuWrappers = data.application.getLaunch().getCPUWrappers();
		launch = data.application.getLaunch();
		
		// The license is acquired in a delayed job, so this step completes
		// right away. Listen for the application being deconfigured in the
		// meantime.
		subscribeLaunchInProgress();
		
		Job job = new Job("Acquire License") { //$NON-NLS-1$
                public IStatus run(IProgressMonitor arg0) {
                	// The listener is removed before the flag is read, so deconfiguration from
                	// this point on is no longer observed.
                	unsubscribeLaunchInProgress();
            		boolean buttonsVisible = false;
                	if (launchTerminated == false) {
                		try
                        {
                            final String error = acquireLicense() ;

                            // An empty message counts as success, the same as null.
                            if (error != null && error.length() != 0) {
                            	LaunchValidationException le = new LaunchValidationException(LaunchValidationException.AttributeError.DEBUGGER_MISSING_LICENCE, error);
                                CCSDebugPlugin.getDefault().getDebugUIDelegate().promptLaunchFailed(le, buttonsVisible);
                                // The launch failed, so let's terminate this launch.
            					launch.terminate();
                            }
                        }
                        catch ( Exception e )
                        {
                        }
                	}
                	return Status.OK_STATUS;
                }
		};
		// Delay in milliseconds before the job runs; rm.done follows at once, so the sequence does
		// not wait on licensing.
		job.schedule(5000);
		rm.done();
	}

	/**
	 * Subscribe to the "launchInProgress" event, so if the launch
	 * is terminated before the scheduled job executes, we will
	 * not be trying to execute launch steps on a terminated
	 * application.
	 */
	private void subscribeLaunchInProgress() {
		lipListener = new CCSLaunch.ILaunchInProgressListener() {
			public void onChanged(boolean newValue) {
			}
			public void onAppCreated(IApplication app) {
			}

			public void onAppAboutToBeDeconfigured(IApplication terminatedApp) {
				// Compared with the application captured in execute; deconfiguring any other
				// application leaves the flag unchanged.
				if (LicenseAcquireStep.this.app.equals(terminatedApp)) {
					LicenseAcquireStep.this.launchTerminated = true;
				}
			}
		};
		CCSLaunch.addLaunchInProgressChangeListener(lipListener);
	}
	private void unsubscribeLaunchInProgress() {
		if (lipListener != null) { 
            CCSLaunch.removeLaunchInProgressChangeListener(lipListener);
            lipListener = null;
		}
	}
}
