// Stand-in for Eclipse CDT make's org.eclipse.cdt.make.core.IMakeTargetManager: makes and lists a project's make targets.
package org.eclipse.cdt.make.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public interface IMakeTargetManager {
	IMakeTarget createTarget(IProject project, String targetName, String targetBuilderId) throws CoreException;

	/** The ids of the project's builders that build make targets. */
	String[] getTargetBuilders(IProject project);
}
