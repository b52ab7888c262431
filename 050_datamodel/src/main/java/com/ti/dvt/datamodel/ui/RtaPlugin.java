/*
 * Plug-in activator that stores itself in a static instance when constructed, so getDefault()
 * reaches it, and keeps the bundle context from start(). stop() shuts down the SolutionManager and
 * clears the instance, while log() wraps its arguments in an Eclipse Status for the plug-in log.
 */
package com.ti.dvt.datamodel.ui;

import com.ti.dvt.core.Activator;
import com.ti.dvt.datamodel.solution.SolutionManager;

import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class RtaPlugin extends AbstractUIPlugin {

	private BundleContext bundleContext;
	private static RtaPlugin instance;
	public static final String ID_PLUGIN = "com.ti.dvt.datamodel";
	
	public RtaPlugin() 
	{
		instance = this;
		Activator.getDefault();
	}
	
	public static RtaPlugin getDefault() 
	{
		return instance;
	}

	public void start(BundleContext context) throws Exception 
	{
		this.bundleContext = context;
		super.start(context);
	}

	public BundleContext getBundleContext()
	{
		return bundleContext;
	}
	

	public void stop(BundleContext context) throws Exception {
		super.stop(context);
		try
		{
			SolutionManager.getDefault().shutDown();
			super.stop(context);
			// Once this is null, Logger writes to standard error instead of the plug-in log.
			instance = null;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void log(int severity, String pluginId, int errorCode, String message, Throwable exception)
	{
		// Severity goes straight into Status, so it must use the IStatus codes OK, INFO, WARNING,
		// ERROR or CANCEL.
		getDefault().getLog().log(new Status(severity, pluginId, errorCode, message, exception));
	}
	
}
