// Stand-in for CDT's CDebugUtils: stores which breakpoint model a project's toggle-breakpoint actions use.
package org.eclipse.cdt.debug.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.BackingStoreException;

public class CDebugUtils {

	/** Records the toggle-breakpoint factory id in the project's preferences. */
	public static void setToggleBreakpointFactory(IProject project, String factoryId) throws CoreException {
		IEclipsePreferences prefs = new ProjectScope(project).getNode(CDebugCorePlugin.PLUGIN_ID);
		prefs.put(ICDebugConstants.PREF_TOGGLE_BREAKPOINT_MODEL_IDENTIFIER, factoryId);
		try {
			prefs.flush();
		} catch (BackingStoreException e) {
			throw new CoreException(new Status(IStatus.ERROR, CDebugCorePlugin.PLUGIN_ID, e.getMessage(), e));
		}
	}

	/** The toggle-breakpoint factory id recorded for the project, or null. */
	public static String getToggleBreakpointFactory(IProject project) {
		return new ProjectScope(project).getNode(CDebugCorePlugin.PLUGIN_ID)
				.get(ICDebugConstants.PREF_TOGGLE_BREAKPOINT_MODEL_IDENTIFIER, null);
	}
}
