package com.ti.ccstudio.core.internal;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;

import com.ti.ccstudio.core.CCStudioPlugin;

/**
 * The nature that marks a project as a CCS project.
 */
public class CCSNature implements IProjectNature {

	/** The nature id */
	public static final String NATURE_ID = CCStudioPlugin.PLUGIN_ID + ".ccsNature"; //$NON-NLS-1$

	private IProject project;

	/**
	 * Adds the CCS nature to the project unless it has it already; a failure is logged.
	 * 
	 * @param project an open project
	 */
	public static void addCCSNature(IProject project) {
		try {
			IProjectDescription description = project.getDescription();
			// Returning early keeps the nature id from being listed twice.
			if (description.hasNature(NATURE_ID)) {
				return;
			}
			String[] natures = description.getNatureIds();
			// Copies the ids into an array one longer and appends the CCS nature last, so the
			// existing natures keep their order.
			String[] newNatures = new String[natures.length + 1];
			System.arraycopy(natures, 0, newNatures, 0, natures.length);
			newNatures[natures.length] = NATURE_ID;
			description.setNatureIds(newNatures);
			// A CoreException from reading or setting the description is logged, and the project
			// keeps its natures.
			project.setDescription(description, null);
		} catch (CoreException e) {
			CCStudioPlugin.log(e);
		}
	}

	/**
	 * Nothing is tied to the nature; adding or removing it changes only the project description.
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
