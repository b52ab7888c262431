package com.ti.base.rcp;

import java.text.MessageFormat;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Bundle activator for this plug-in; the static log helpers route through the instance set in
 * start, so they work only while the bundle is active.
 */
public class BasePlugin extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.ti.base.rcp"; //$NON-NLS-1$

	// The shared instance
	private static BasePlugin plugin;
	
	/**
	 * The constructor
	 */
	public BasePlugin() {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		// The shared instance is published only after the superclass has finished starting.
		super.start(context);
		plugin = this;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop so callers see null rather than a stopping instance; log()
		// called after this throws NullPointerException.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static BasePlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns an image descriptor for the image file at the given
	 * plug-in relative path
	 *
	 * @param path the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}
	
	/**
	 * Log throwable using default plugin log instance
	 * 
	 * @param msg - message
	 * @param t - throwable
	 * @see Throwable
	 * @see BasePlugin
	 */
	public static void log(String msg, Throwable t) {
		getDefault().doLog(msg, t);
	}
	
	/**
	 * Log throwable using default plugin log instance
	 * 
	 * @param t - throwable
	 * @see Throwable
	 * @see BasePlugin
	 */
	public static void log(Throwable t) {
		getDefault().doLog(t);
	}
	
	/**
	 * Log status object using default plugin log instance
	 * 
	 * @param status - status
	 * @see BasePlugin
	 * @see org.eclipse.core.runtime.IStatus
	 */
	public static void log(IStatus status) {
		getDefault().doLog(status);
	}
	
	private void doLog(IStatus status){
		getLog().log(status);
	}
	
	private void doLog(Throwable t){
		// A CoreException already carries a status, so that status is logged as is instead of
		// being wrapped in a new one.
		if (t instanceof CoreException) 
			doLog(((CoreException)t).getStatus());	 
		else
			doLog(null, t);
	}
	
	private void doLog(String message, Throwable t){
		// A null message is replaced with a generic text naming this bundle; the doubled quotes
		// make MessageFormat print literal single quotes.
		if(message == null)
			message = MessageFormat.format("An internal error was logged by ''{0}''.", getBundle().getSymbolicName());
		// Every throwable logged this way gets ERROR severity and code 0.
		doLog(doCreateStatus(IStatus.ERROR, 0, message, t));
	}
	
	/**
	 * Helper method used to create status object based on throwable
	 * 
	 * @param severity
	 * @param code
	 * @param msg
	 * @param t - throwable
	 * @return Status
	 * 
	 * @see org.eclipse.core.runtime.IStatus
	 */
	private IStatus doCreateStatus(int severity, int code, String msg, Throwable t){
		return new Status(severity, getBundle().getSymbolicName(), code, msg, t);
	}
	
}
