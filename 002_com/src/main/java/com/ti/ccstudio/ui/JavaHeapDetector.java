package com.ti.ccstudio.ui;

import com.ti.ccstudio.ui.tray.TrayManager;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;

/**
 * Monitors heap usage on a background system job and shows a tray notice when usage crosses the
 * threshold. The notice appears once on each rise above the threshold, not again on every check.
 */
public class JavaHeapDetector implements IWorkbenchListener {
	private int threshold;  //percentage of java heap used up.
	private int pingFrequency;
	private int delayedPingFrequency;
	private boolean visible;
	private boolean disposed;
	
	/**
	 * Constructor. Creates a system job that pings jvm for memory usage.
	 */
	public JavaHeapDetector(IWorkbench workbench) {
		threshold = CCStudioUIPreferences.getJVMHeapThresholdPercentage();
		// Out-of-range preference values fall back to defaults. The threshold is limited to 50 to
		// 95 percent, and the interval to 500 to 5000 ms.
		if (threshold > 95 || threshold < 50)
			threshold = 90;
		pingFrequency = CCStudioUIPreferences.getJVMHeapPingFrequency();
		if (pingFrequency < 500 || pingFrequency > 5000)
			pingFrequency = 500;
		// After an alarm, the next check waits 300000 ms (five minutes) instead of the normal
		// interval, so the same condition is not re-checked rapidly.
		delayedPingFrequency = 300*1000;
		workbench.addWorkbenchListener(this);
		
		myjob.setSystem(true);
		myjob.schedule(pingFrequency);
	}

	/**
	 * Show alarm.
	 * @param visible true means alarm should be shown.
	 */
	private void setVisible(boolean visible)
	{
		// Only the transition to the over-threshold state produces a notice. Leaving that state
		// shows nothing.
		if (!visible || !CCStudioUIPreferences.getShowJVMHeapWarning())
			return;
		
		TrayManager.INSTANCE.showInfo(CCStudioUIMessages.JVM_heap_title, CCStudioUIMessages.JVM_heap_message, false, null, null);
	}
	
	/** 
	 * ignored
	 */
	public void postShutdown(IWorkbench workbench) {
	
	}
	
	/**
	 * Shutdown. Cancel the job.
	 */
	public boolean preShutdown(IWorkbench workbench, boolean forced) {
		// The job checks this flag before rescheduling, which stops a run already in progress from
		// queueing another one after cancel.
		disposed = true;
		
		if (myjob != null)
			myjob.cancel();
		
		return true;
	}

	/**
	 * Checks the heap usage and returns true if the used percentage has reached the threshold.
	 * @return true if heap usage is at or above threshold.
	 */
	private boolean isBelowThreshold() {
		Runtime runtime = Runtime.getRuntime();
		
		long maxMemory = runtime.maxMemory();
		long allocatedMemory = runtime.totalMemory();
		long freeMemory = runtime.freeMemory();
		//Calculating from maximum
		long usedMemory = allocatedMemory - freeMemory;
		// Gives the used percentage of the maximum heap, computed with integer division. For
		// example, max 1000 and used 920: 100 - 80*100/1000 = 100 - 8 = 92, and 92 >= 90 is true.
		// Despite the method's name, true means the usage is at or above the threshold.
		if (100 - (maxMemory - usedMemory)*100/maxMemory >= threshold)
			return true;
		
		return false;
	}
	
	Job myjob = null;
	int called = 0;
	{
		myjob =  new Job("Java Heap Detector") { //$NON-NLS-1$
			{
				setSystem(true);
			}
			protected IStatus run(IProgressMonitor monitor) {
				if (!disposed) {
					boolean visibleRequired = false;
					try {
						called++;
						visibleRequired = isBelowThreshold();
						if (visibleRequired) {
							// attempt to cleanup before alerting user
							System.gc();
							visibleRequired = isBelowThreshold();
						}
						if (visible != visibleRequired) {
							visible = visibleRequired;
							setVisible(visible);
						}
					}catch (Exception e) {
						// ignore
					}
					
					// Rescheduling is done from inside run, which keeps the check repeating. If
					// disposed is set, the chain stops after the current run.
					if (visibleRequired)
						schedule(delayedPingFrequency);
					else
						schedule(pingFrequency);
				}
				return Status.OK_STATUS;
			}
		};
	}
}
