package com.ti.ccstudio.project.core.internal.legacy;

import com.ti.common.project.core.Version;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.IResourceConfiguration;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * Base for migration delegates contributed through the implicit legacy project migrator delegates
 * extension point. Every hook is a no-op, so subclasses override only the levels they care about.
 */
public abstract class AImplicitLegacyCCSProjectMigratorDelegate {
    /**
     * Override this method if you want to make your delegate only applicable to certain projects.
     *
     * @param project Project in question
     * @return {@code true} if this delegate may apply to such a project.
     */
    public boolean isApplicableTo(IProject project) {
        // Consulted before every hook call, so returning false here skips project, configuration
        // and resource configuration migration alike.
        return true;
    }

    /**
     * Performs migration of project's settings.
     * Override if you need to handle the project itself.
     *
     * @param mProject Managed build API view of the project.
     * @throws CoreException
     */
    public void migrate(IManagedProject mProject) throws CoreException {
    }

    /**
     * Performs migration of project's configuration's settings.
     * Override if you need to handle the project configuration.
     *
     * @param configuration Configuration to migrate
     * @param mProject Managed build API view of the project.
     * @param ccsMBSVersionTag Most recent version tag of the project's configuration's.
     * @return Returns {@code true} if any changes were made, {@code false} otherwise.
     * @throws CoreException
     */
    public boolean migrate(IConfiguration configuration, IManagedProject mProject,
            Version ccsMBSVersionTag) throws CoreException {
        // Returning false tells the migrator this delegate changed nothing, so it alone will not
        // cause the configuration to be re-tagged.
        return false;
    }

    /**
     * Performs migration of project's resource configuration's settings.
     * Override if you need to handle the resource configuration.
     *
     * @param resConfiguration Resource configuration to migrate
     * @param mProject Managed build API view of the project.
     * @param ccsMBSVersionTag MBS version tag of the project's configuration that contains the resource configuration.
     * @return Returns {@code true} if any changes were made, {@code false} otherwise.
     * @throws CoreException
     */
    public boolean migrate(IResourceConfiguration resConfiguration, IManagedProject mProject,
            Version ccsMBSVersionTag) throws CoreException {
        // Same contract as the configuration variant, but the version tag passed in comes from the
        // parent configuration.
        return false;
    }
}
