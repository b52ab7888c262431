package com.ti.common.project.core.internal.events;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * Receives project lifecycle, build and configuration callbacks; every method may throw
 * CoreException to report that handling the event failed.
 */
public interface IProjectStateListener {

    /**
     * Custom event id passed to onCustomEvent; listeners compare against this string, so changing
     * its value breaks any listener that matches on it.
     */
    public static final String EVENT__BUILD_OPTIONS_CHANGED = "BUILD_OPTIONS_CHANGED";

    /**
     * The project has just been created
     * @param projectDescription the project description of the new project.
     * @throws CoreException if handling the event fails.
     */
    public void onProjectCreated(ICProjectDescription projectDescription) throws CoreException;
    /**
     * The project has just been imported
     * @param projectDescription the project description of the project that was just imported.
     * @throws CoreException if handling the event fails.
     */
    public void onProjectImported(ICProjectDescription projectDescription) throws CoreException;
    /**
     * The project is loaded / reloaded.
     * @param projectDescription the project description activated in the workspace.
     * @throws CoreException if handling the event fails.
     */
    public void onProjectLoaded(ICProjectDescription projectDescription) throws CoreException;
    /**
     * The project has just been closed / unloaded.
     * @param project that was closed / unloaded.
     * @throws CoreException if handling the event fails.
     */
    public void onProjectUnloaded(IProject project) throws CoreException;
    /**
     * The specified project is about to build with the given type.
     * @param projectDescription triggered the build.
     * @param buildType the build type.
     * @throws CoreException if handling the event fails.
     */
    public void onProjectBuild_Pre(ICProjectDescription projectDescription, int buildType) throws CoreException;
    /**
     * The specified project has just built with the given type.
     * @param projectDescription triggered the build.
     * @param buildType the build type.
     * @throws CoreException if handling the event fails.
     */
    public void onProjectBuild_Post(ICProjectDescription projectDescription, int buildType) throws CoreException;
    /**
     * The active configuration of the specified project has changed.
     * @param projectDescription the active project description.
     * @param newConfigurationDescription the new active configuration.
     * @param oldConfigurationDescription the previously active configuration.
     * @throws CoreException if handling the event fails.
     */
    public void onActiveConfigurationChanged(ICProjectDescription projectDescription, ICConfigurationDescription newConfigurationDescription, ICConfigurationDescription oldConfigurationDescription) throws CoreException;
    /**
     * A configuration of the specified project has been modified.
     * @param projectDescription the active project description.
     * @param configurationDescription the modified configuration.
     * @throws CoreException if handling the event fails.
     */
    public void onConfigurationModified(ICProjectDescription projectDescription, ICConfigurationDescription configurationDescription) throws CoreException;
    /**
     * A custom event is encountered
     * @param eventId the id of the custom event.
     * @param project the project the event refers to.
     * @throws CoreException if handling the event fails.
     */
    public void onCustomEvent(String eventId, IProject project) throws CoreException;
}
