// Stand-in for CDT's debug UI plug-in class: the bundle id, its preference store and its log.
package org.eclipse.cdt.debug.ui;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class CDebugUIPlugin extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "org.eclipse.cdt.debug.ui"; //$NON-NLS-1$

	private static CDebugUIPlugin fgPlugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		fgPlugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		fgPlugin = null;
		super.stop(context);
	}

	public static CDebugUIPlugin getDefault() {
		return fgPlugin;
	}

	public static String getUniqueIdentifier() {
		return PLUGIN_ID;
	}

	public static void log(IStatus status) {
		// When the plug-in is not started, this stub prints the status to standard error; CDT's
		// class always logs through the started plug-in.
		if (fgPlugin != null) {
			fgPlugin.getLog().log(status);
		} else {
			System.err.println(status);
		}
	}

	public static void log(Throwable e) {
		log(new Status(IStatus.ERROR, PLUGIN_ID, e.getMessage() != null ? e.getMessage() : e.toString(), e));
	}
}
