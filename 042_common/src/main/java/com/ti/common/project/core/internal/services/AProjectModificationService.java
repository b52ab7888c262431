/*
 * Specializes the project service for changing an existing project: createCommand wraps the
 * project in an IProjectModificationCommand, and subclasses implement run.
 */
package com.ti.common.project.core.internal.services;

import com.ti.common.project.core.services.IServiceCallback;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Base implementation of a service that supports project modification.
 */
abstract public class AProjectModificationService extends AProjectService {

	/**
	 * Keeps the inherited Object return type, unlike the creation service, which narrows it to
	 * IProject.
	 */
	@Override
	abstract public Object run(IServiceCommand command, IServiceCallback callback, IProgressMonitor monitor) throws CoreException;

	abstract public IProjectModificationCommand createCommand(IProject project);

}
