// Stand-in for Eclipse CDT make's org.eclipse.cdt.make.core.scannerconfig.IDiscoveredPathManager: the discovered include paths and symbols of projects.
package org.eclipse.cdt.make.core.scannerconfig;

import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

public interface IDiscoveredPathManager {
	/** The include paths and symbols discovered for a project. */
	interface IDiscoveredPathInfo {
		IProject getProject();

		IPath[] getIncludePaths();

		Map<String, String> getSymbols();
	}
}
