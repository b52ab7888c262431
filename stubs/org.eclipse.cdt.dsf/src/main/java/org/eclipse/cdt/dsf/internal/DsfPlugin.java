// Stand-in for CDT DSF's plug-in class: the bundle's id, context and log.
package org.eclipse.cdt.dsf.internal;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class DsfPlugin implements BundleActivator {

	public static final String PLUGIN_ID = "org.eclipse.cdt.dsf"; //$NON-NLS-1$

	private static BundleContext fgBundleContext;

	public void start(BundleContext context) throws Exception {
		fgBundleContext = context;
	}

	public void stop(BundleContext context) throws Exception {
		fgBundleContext = null;
	}

	public static BundleContext getBundleContext() {
		return fgBundleContext;
	}

	/** Logs to the platform log when running in the platform, else to standard error. */
	public static void log(IStatus status) {
		Bundle bundle = fgBundleContext != null ? fgBundleContext.getBundle() : null;
		if (bundle != null) {
			ILog log = Platform.getLog(bundle);
			log.log(status);
		} else {
			System.err.println(status);
			if (status.getException() != null) {
				status.getException().printStackTrace();
			}
		}
	}
}
