package com.ti.common.project.core.internal.services;

import com.ti.common.project.core.OutputTypeReference;
import com.ti.common.project.core.templates.ProjectTemplateReference;

import java.util.List;

import org.eclipse.core.resources.IProject;

/**
 * Defines data passed to project creation service that is used to drive project
 * modification.
 * <p>
 * Project must already exist prior to executing this command.
 * 
 * @see AProjectModificationService
 */
public interface IProjectModificationCommand extends IServiceCommand {

	/**
	 * Project to which data is to be applied
	 */
	public IProject getProject();

	/**
	 * Sets the output type for this project.
	 * 
	 * @see OutputTypeReference
	 */
	public void setOutputType(OutputTypeReference outputType);

	/**
	 * @see IProjectModificationCommand#setOutputType(OutputTypeReference)
	 */
	public OutputTypeReference getOutputType();

	/**
	 * Sets the template used by this command.
	 * 
	 * @see ProjectTemplateReference
	 */
	public void setTemplate(ProjectTemplateReference template);

	/**
	 * @see IProjectModificationCommand#setTemplate(ProjectTemplateReference)
	 */
	public ProjectTemplateReference getTemplate();

	/**
	 * Adds an extension to the list of extensions which will further modify the
	 * specified project according to the {@link IProjectModificationCommand}
	 * 
	 * @param extension
	 *            extension object containing additional modifications to be
	 *            applied to the project being modified
	 */
	public void addExtension(IProjectModificationCommandExtension extension);

	/**
	 * Returns the list of extensions
	 */
	public List<IProjectModificationCommandExtension> getExtensions();

	/**
	 * Returns the command which is wrapping this command
	 */
	public IProjectModificationCommand getOverridingCmd();
}
