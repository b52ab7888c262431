package com.ti.ccstudio.project.ui.internal.wizards.project;

import com.ti.ccstudio.devicemodel.Device;
import com.ti.common.project.core.initializer.ProjectAttributes;
import com.ti.common.project.core.internal.initializer.IProjectAttributesProvider;

import java.util.Map;

/**
 * Provides data required to create a project.
 */
public class ProjectCreationAttributesProvider implements IProjectAttributesProvider {

    private final ProjectSettingsPageViewer viewer;
    private final Device device;

    /**
     * Constructor
     *
     * @param viewer
     *            The {@link ProjectSettingsPageViewer} to get the data from.
     * @param device
     *            The {@link Device} to get the data for.
     */
    public ProjectCreationAttributesProvider(ProjectSettingsPageViewer viewer, Device device) {
        this.viewer = viewer;
        this.device = device;
    }

    /**
     * Always false, so templates are applied as for a project that is being created.
     */
    @Override
    public boolean isExistingProject() {
        // Operating in Project Creation Mode
        return false;
    }

    @Override
    public ProjectAttributes getProjectAttributes() {
        Map<String, Object> pageData = viewer.getUserData(device);
        // A null pageData means no usable user data for this device yet. Callers must then skip
        // applying templates.
        if (pageData == null) {
            // Return null to indicate that the data provided by the viewer is not sufficient to
            // apply the project templates.
            return null;
        }

        return ProjectAttributes.createFrom(pageData);
    }
}
