// Stand-in for Eclipse CDT managed build's org.eclipse.cdt.managedbuilder.core.ManagedBuilderCorePlugin: the plug-in's id, project-kind id and log.
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

public class ManagedBuilderCorePlugin {
	public static final String PLUGIN_ID = "org.eclipse.cdt.managedbuilder.core"; //$NON-NLS-1$
	/** The CDT project kind of managed-build projects. */
	public static final String MANAGED_MAKE_PROJECT_ID = PLUGIN_ID + ".managedMake"; //$NON-NLS-1$

	public static String getUniqueIdentifier() {
		return PLUGIN_ID;
	}

	public static void log(Throwable t) {
		IStatus status = t instanceof CoreException ? ((CoreException) t).getStatus()
				: new Status(IStatus.ERROR, PLUGIN_ID, String.valueOf(t.getMessage()), t);
		if (Platform.isRunning()) {
			ILog log = Platform.getLog(Platform.getBundle(PLUGIN_ID) != null ? Platform.getBundle(PLUGIN_ID)
					: Platform.getBundle("org.eclipse.core.runtime")); //$NON-NLS-1$
			log.log(status);
		} else {
			t.printStackTrace();
		}
	}
}
