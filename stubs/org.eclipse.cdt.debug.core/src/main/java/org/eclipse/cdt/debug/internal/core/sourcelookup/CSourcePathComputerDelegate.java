// Stand-in for CDT's CSourcePathComputerDelegate: the default source path of a launch is the project it names
// (with its referenced projects).
package org.eclipse.cdt.debug.internal.core.sourcelookup;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.sourcelookup.ISourceContainer;
import org.eclipse.debug.core.sourcelookup.ISourcePathComputerDelegate;
import org.eclipse.debug.core.sourcelookup.containers.ProjectSourceContainer;

public class CSourcePathComputerDelegate implements ISourcePathComputerDelegate {

	/** Launch attribute naming the project of a C/C++ launch. */
	public static final String ATTR_PROJECT_NAME = "org.eclipse.cdt.launch.PROJECT_ATTR"; //$NON-NLS-1$

	public ISourceContainer[] computeSourceContainers(ILaunchConfiguration configuration, IProgressMonitor monitor)
			throws CoreException {
		String projectName = configuration.getAttribute(ATTR_PROJECT_NAME, (String) null);
		if (projectName != null && projectName.length() > 0) {
			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
			if (project.exists()) {
				// This stub returns only the project container. CDT's delegate also adds the
				// common source containers of its global source lookup director.
				return new ISourceContainer[] { new ProjectSourceContainer(project, true) };
			}
		}
		return new ISourceContainer[0];
	}
}
