package com.ti.common.project.core.internal.build;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;

/**
 * Called with the project and the configuration about to be built. Failures reading either may
 * surface as CoreException.
 */
public interface IPreBuildValidator {
	/**
	 * Gives chance to validate a particular configuration prior to its project being built.
	 * 
	 * @return
	 * 		an OK status for valid, a CANCEL status for invalid-but-buildable, and an ERROR status
	 * 		for invalid-and-not-buildable.
	 */
	public IStatus validate(IProject project, IConfiguration configuration) throws CoreException;
}
