// Stand-in for CDT's debug core plug-in class: the bundle id, its preferences and its log.
package org.eclipse.cdt.debug.core;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;

public class CDebugCorePlugin extends Plugin {

	public static final String PLUGIN_ID = "org.eclipse.cdt.debug.core"; //$NON-NLS-1$

	private static CDebugCorePlugin fgPlugin;

	public CDebugCorePlugin() {
		fgPlugin = this;
	}

	public static CDebugCorePlugin getDefault() {
		return fgPlugin;
	}

	public static String getUniqueIdentifier() {
		return PLUGIN_ID;
	}

	public static void log(IStatus status) {
		if (fgPlugin != null) {
			fgPlugin.getLog().log(status);
		} else {
			System.err.println(status);
		}
	}
}
