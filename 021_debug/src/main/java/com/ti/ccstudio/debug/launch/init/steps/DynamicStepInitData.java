/*
 * Bundles what the launch steps read: the application and thread contexts, the launch
 * configuration, the DSF session, the services tracker and the caller's progress monitor. The
 * fields are package-private and assigned in the constructor, and the steps read them directly.
 */
package com.ti.ccstudio.debug.launch.init.steps;

import com.ti.ccstudio.debug.launch.CCSLaunchConfig;
import com.ti.ccstudio.debug.service.contexts.ApplicationDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;

import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.IProgressMonitor;

public class DynamicStepInitData {
	ApplicationDMContext application;
	ThreadDMContext thread;
	CCSLaunchConfig config;
	DsfSession session;
	DsfServicesTracker tracker;
	/**
	 * Checked by the launch-script step, so that cancelling the surrounding launch also interrupts
	 * a running script.
	 */
	IProgressMonitor progressMonitor;
	
	public DynamicStepInitData(ApplicationDMContext application,
			ThreadDMContext thread, CCSLaunchConfig config, 
			DsfSession session, DsfServicesTracker tracker,
			IProgressMonitor monitor) {
		super();
		this.application = application;
		this.thread = thread;
		this.config = config;
		this.session = session;
		this.tracker = tracker;
		this.progressMonitor = monitor;
	}
	
}
