package com.ti.common.project.core.internal.services;

import org.eclipse.cdt.managedbuilder.core.IProjectType;
import org.eclipse.core.runtime.IPath;

/**
 * Data passed to project creation service that is used to drive project
 * creation.
 * <p>
 * Clients should use an instance of {@link AProjectCreationService} to
 * create instances of this interface.
 * 
 * @see AProjectCreationService
 */
public interface IProjectCreationCommand extends IProjectModificationCommand {
    
    /**
     * The name of the project to create.
     * 
     * @return the name of this project creation command.
     */
    String getName();

    /**
     * Project type of the project to create.
     */
	IProjectType getProjectType();

    /**
     * Sets the location of this project creation command
     * 
     * @param location
     */
    void setLocation(IPath location);

    /**
     * The location where the project will be created.
     */
    IPath getLocation();

    /**
     * Indicates if the Project wizard should be launched when executing the
     * project command.
     */
    void setLaunchWizard(boolean launch);

    /**
     * Returns the value last set by setLaunchWizard.
     */
    boolean getLaunchWizard();
}
