/*
 * Supplies an empty implementation of every IProjectStateListener callback, so a subclass
 * overrides only the events it cares about and inherits do-nothing bodies for the rest.
 */
package com.ti.common.project.core.internal.events;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * Declared abstract even though it has no abstract methods, so it can only be used through a
 * subclass.
 */
public abstract class AProjectStateAdapter implements IProjectStateListener {

    /**
     * The empty bodies never throw; the CoreException clause only lets overriding subclasses throw
     * it.
     */
    @Override
    public void onProjectCreated(ICProjectDescription projectDescription) throws CoreException { }
    @Override
    public void onProjectImported(ICProjectDescription projectDescription) throws CoreException { }
    @Override
    public void onProjectLoaded(ICProjectDescription projectDescription) throws CoreException { }
    @Override
    public void onProjectUnloaded(IProject project) throws CoreException { }
    /**
     * The pre-build and post-build hooks are separate, so a subclass needing both must override
     * each one.
     */
    @Override
    public void onProjectBuild_Pre(ICProjectDescription projectDescription, int buildType) throws CoreException { }
    @Override
    public void onProjectBuild_Post(ICProjectDescription projectDescription, int buildType) throws CoreException { }
    @Override
    public void onConfigurationModified(ICProjectDescription projectDescription, ICConfigurationDescription configurationDescription) throws CoreException { }
    @Override
    public void onActiveConfigurationChanged(ICProjectDescription projectDescription, ICConfigurationDescription newConfigurationDescription, ICConfigurationDescription oldConfigurationDescription) throws CoreException { }
    /**
     * Ignores every event id, including EVENT__BUILD_OPTIONS_CHANGED, unless a subclass overrides
     * it.
     */
    @Override
    public void onCustomEvent(String eventId, IProject project) throws CoreException { }
}
