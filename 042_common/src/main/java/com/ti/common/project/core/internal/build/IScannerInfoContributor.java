/*
 * Supplies include paths and a map of symbol names to values for a project's scanner information.
 */
package com.ti.common.project.core.internal.build;

import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

public interface IScannerInfoContributor {
	public IPath[] getIncludePaths(IProject project);
	
	public Map<String, String> getSymbols(IProject project);
}
