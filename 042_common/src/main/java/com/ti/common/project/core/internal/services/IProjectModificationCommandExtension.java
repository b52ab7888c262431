package com.ti.common.project.core.internal.services;

import com.ti.common.project.core.services.IServiceCallback;

import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * An extension to a {@link IProjectModificationCommand}. Contributes
 * additional data and modifications to the
 * {@link AProjectModificationService} project modification process.
 */

public interface IProjectModificationCommandExtension {

    /**
     * Called to allow extension to review and validate properties on the
     * instances of the
     * {@link IProjectModificationCommand}. If the data is insufficient
     * to create the project the implementor should notify the user via the
     * service callback and return false.
     */
    public boolean validate(IProjectModificationCommand command, IServiceCallback callback);
    
    
    /**
     * Returns objects which will be provided as initialization data for this
     * extension.
     * 
     * @param command
     *            the command which will be used to configure a project
     * @return properties used for extension initialization
     */
    public Map<String, Object> getInitializerData(IProjectModificationCommand command);
    
    /**
     * Modify the project to suit the requested updates.
     * 
     * @param command
     *            data
     * @param callback
     *            report handler
     * @param monitor
     */
    public void modifyProject(IProjectModificationCommand command, IServiceCallback callback, IProgressMonitor monitor) throws CoreException;

    /**
     * Returns the resolver used to convert the locations of file data into
     * URIs.
     * 
     * @return the file data resolver
     */
    public AProjectService.IResolver getFileDataResolver();
}
