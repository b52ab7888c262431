/*
 * Specializes the project service for creating projects: createCommand builds an
 * IProjectCreationCommand from a name and parent, and run returns the created IProject.
 */
package com.ti.common.project.core.internal.services;

import com.ti.common.project.core.services.IServiceCallback;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Base implementation of a service that supports project creation.
 */
abstract public class AProjectCreationService extends AProjectService {

	/**
	 * Narrows the inherited Object return type to IProject, so callers need no cast.
	 */
	@Override
	abstract public IProject run(IServiceCommand command, IServiceCallback callback, IProgressMonitor monitor) throws CoreException;

	abstract public IProjectCreationCommand createCommand(String projectName, IProject parent);
	
}
