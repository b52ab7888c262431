package com.ti.ccstudio.debug.internal.breakpoint;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;

/**
 * The project nature that marks a project whose breakpoints are CCS breakpoints.
 */
public class CCSBreakpointNature implements IProjectNature {

	public static final String NATURE_ID = "com.ti.ccstudio.debug.CCSBreakpointNature"; //$NON-NLS-1$

	private IProject project;

	/**
	 * @return whether the project is open and has the CCS breakpoint nature
	 */
	public static boolean hasCCSBreakpointNature(IProject project) {
		// A project that cannot be asked counts as not having the nature, so callers never see the
		// CoreException.
		try {
			// isOpen is checked first because hasNature throws on a closed project.
			return project.isOpen() && project.hasNature(NATURE_ID);
		} catch (CoreException e) {
			return false;
		}
	}

	/**
	 * Adding or removing the nature changes nothing in the project.
	 */
	public void configure() throws CoreException {
	}

	public void deconfigure() throws CoreException {
	}

	public IProject getProject() {
		return project;
	}

	public void setProject(IProject project) {
		this.project = project;
	}
}
