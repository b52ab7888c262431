package com.ti.ccstudio.project.core.internal.model;

import com.ti.common.project.core.initializer.ProjectAttributes;
import com.ti.common.project.core.internal.initializer.IProjectAttributesProvider;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;

/**
 * Supplies the attributes of a project that already exists, read from its active build
 * configuration.
 */
public class ExistingProjectAttributesProvider implements IProjectAttributesProvider {
    /**
     * The project that is creating the attributes set.
     */
    private final IManagedProject project;

    /**
     * Snapshot of the project for returning the attributes.
     */
    private ProjectAttributes snapshot;

    /**
     * Creates an instance of the attributes provider for the given existing project. The provider
     * assumes that a snapshot of the current attributes will be retrieved each time
     * {@link #getProjectAttributes()} is invoked.
     * 
     * @param project
     *            The project whose attributes are provided.
     */
    public ExistingProjectAttributesProvider(IManagedProject project) {
        this(project, false);
    }

    public ExistingProjectAttributesProvider(IManagedProject project, boolean takeCurrentSnapshot) {
        this.project = project;
        if (takeCurrentSnapshot) {
            takeCurrentSnapshot();
        }
    }

    @Override
    public boolean isExistingProject() {
        return true;
    }

    public void takeCurrentSnapshot() {
        // Cleared first so getProjectAttributes reads live values instead of returning the old
        // snapshot.
        snapshot = null;
        snapshot = getProjectAttributes();
    }

    @Override
    public ProjectAttributes getProjectAttributes() {
        if (snapshot != null) {
            return snapshot;
        }

        // Without a snapshot, each call reflects whichever configuration is active at that moment.
        IConfiguration c = CTIProjectCoreUtils.getActiveBuildConfiguration(project.getOwner().getProject());

        return ProjectAttributes.createFrom(c);
    }
}
