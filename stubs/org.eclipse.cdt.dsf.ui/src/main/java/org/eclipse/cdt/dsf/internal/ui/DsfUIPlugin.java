// Stand-in for CDT DSF's UI plug-in class: the bundle's id, context, images and log.
package org.eclipse.cdt.dsf.internal.ui;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class DsfUIPlugin extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "org.eclipse.cdt.dsf.ui"; //$NON-NLS-1$

	private static DsfUIPlugin fgPlugin;
	private static BundleContext fgBundleContext;

	@Override
	public void start(BundleContext context) throws Exception {
		fgPlugin = this;
		fgBundleContext = context;
		super.start(context);
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
		fgPlugin = null;
		fgBundleContext = null;
	}

	public static DsfUIPlugin getDefault() {
		return fgPlugin;
	}

	public static BundleContext getBundleContext() {
		return fgBundleContext;
	}

	public static void log(IStatus status) {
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
