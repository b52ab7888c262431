package com.ti.ccstudio.system.setup.ui;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

/**
 * The Interface ISystemSetupResourceListener.
 */
public interface ISystemSetupResourceListener {
    
    /**
     * Notifies that a resource was created. The supplied project/path is the resource that was
     * created.
     * 
     * @param project
     *            the project containing the resource or null
     * @param path
     *            the resource path
     */
    void resourceCreated(IProject project, IPath path);

    /**
     * Notifies that a resource was added. The supplied project/path is the resource that was added.
     * 
     * @param project
     *            the project containing the resource or null
     * @param path
     *            the resource path
     */
    void resourceAdded(IProject project, IPath path);

    /**
     * Notifies that a resource was removed. The supplied project/path is the resource that was
     * removed.
     * 
     * @param project
     *            the project containing the resource or null
     * @param path
     *            the resource path
     */
    void resourceRemoved(IProject project, IPath path);

    /**
     * Notifies that a resource was moved.
     * 
     * @param fromProject
     *            the project containing the resource or null before the resource was moved
     * @param toProject
     *            the project containing the resource or null after the resource was moved
     * @param fromPath
     *            the resource path before the resource was moved
     * @param toPath
     *            the resource path after the resource was moved
     */
    void resourceMoved(IProject fromProject, IProject toProject, IPath fromPath, IPath toPath);

    /**
     * Notifies that a resource was modified. The supplied project/path is the resource that was
     * modified.
     * 
     * @param project
     *            the project containing the resource or null
     * @param path
     *            the resource path
     */
    void resourceChanged(IProject project, IPath path);

}
