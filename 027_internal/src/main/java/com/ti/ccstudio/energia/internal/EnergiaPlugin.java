package com.ti.ccstudio.energia.internal;

import com.ti.ccstudio.ui.BaseCCSUIPlugin;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.resource.ImageDescriptor;

public class EnergiaPlugin extends BaseCCSUIPlugin {

	public static final String PLUGIN_ID = "com.ti.ccstudio.energia"; //$NON-NLS-1$
	
	/**
	 * Set and cleared by the singleton lifecycle hooks; it is null before initialization and after
	 * disposal.
	 */
	private static EnergiaPlugin plugin;
	
	@Override
	protected void singletonInit() {
		plugin = this;
	}
	
	@Override
	protected void singletonDispose() {
		plugin = null;
	}
	
	public static EnergiaPlugin getDefault() {
		return plugin;
	}
	
	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}
	
	public static IStatus createStatus(int severity, int code, String msg, Throwable t) {
		// The static helpers all go through getDefault(), so they need the plugin to be
		// initialized.
		return getDefault().doCreateStatus(severity, code, msg, t);
	}
	
	public static void log(IStatus status) {
		getDefault().doLog(status);
	}
	
	/**
	 * Log the Throwable in the plugin's log file.
	 * @param t
	 */
	public static void log(Throwable t) {
		getDefault().doLog(t);
	}
	
	/**
	 * Log the message and Throwable in the plugin's log file.
	 * @param message
	 * @param t
	 */
	public static void log(String message, Throwable t) {
		getDefault().doLog(message, t);
	}
}
