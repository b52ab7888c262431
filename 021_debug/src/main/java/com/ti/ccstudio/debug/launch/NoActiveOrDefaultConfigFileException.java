package com.ti.ccstudio.debug.launch;

import org.eclipse.core.resources.IProject;

/**
 * Indicates a program without an active or default configuration file is being
 * debugged.
 * 
 */
public class NoActiveOrDefaultConfigFileException extends LaunchValidationException {

	private static final long serialVersionUID = 2L;

	private IProject project;

	public NoActiveOrDefaultConfigFileException(IProject project) {
		// The project must not be null, because its name is read before the field is set.
		super(LaunchValidationException.AttributeError.PROJECT_DOES_NOT_HAVE_CONFGI_FILE, project.getName());
		this.project = project;
	}

	public IProject getProject() {
		return project;
	}
}
