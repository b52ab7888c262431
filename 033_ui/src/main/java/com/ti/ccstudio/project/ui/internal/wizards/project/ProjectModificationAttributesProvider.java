package com.ti.ccstudio.project.ui.internal.wizards.project;

import com.ti.ccstudio.project.core.internal.initializer.CCSConfigurationInitializer;
import com.ti.common.project.core.initializer.ProjectAttributes;
import com.ti.common.project.core.internal.initializer.IProjectAttributesProvider;
import com.ti.common.project.ui.internal.properties.ConfigurationPropertiesPageViewer;

import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;

/**
 * Provides data in the context of adding a template to an existing project.
 */
public class ProjectModificationAttributesProvider implements IProjectAttributesProvider {

    private final ConfigurationPropertiesPageViewer viewer;

    /**
     * Constructor
     *
     * @param viewer
     *            The {@link ConfigurationPropertiesPageViewer} that provides the necessary data
     */
    public ProjectModificationAttributesProvider(ConfigurationPropertiesPageViewer viewer) {
        this.viewer = viewer;
    }

    @Override
    public boolean isExistingProject() {
        // Operating in the context of Project Modification
        return true;
    }

    @Override
    public ProjectAttributes getProjectAttributes() {
        // Both the configuration and the page data are needed. A missing one returns null and no
        // templates are applied.
        IConfiguration configuration = viewer.getConfiguration();
        if (configuration == null) {
            // Return null to indicate that the data provided by the viewer is not sufficient to
            // apply the project templates.
            return null;
        }

        Map<String, Object> pageData = viewer.getUserData();
        if (pageData == null) {
            // Return null to indicate that the data provided by the viewer is not sufficient to
            // apply the project templates.
            return null;
        }

        // The page data is passed through the CCS initializer first, so the attributes reflect the
        // existing configuration and not only raw page values.
        CCSConfigurationInitializer configurationInitializer = new CCSConfigurationInitializer(configuration);

        Map<String, Object> initializerArgs = configurationInitializer.collectInitializerArguments(configuration,
                pageData);

        return ProjectAttributes.createFrom(initializerArgs);
    }
}
