package com.ti.common.project.core.internal.initializer;

import com.ti.common.project.core.initializer.ProjectAttributes;

/**
 * Provides the project attributes associated with an initializer, and tells whether the
 * project being initialized already exists or is being created.
 */
public interface IProjectAttributesProvider
{
    /**
     * @return The Project Attributes associated with the configuration or initializer if they are provided,
     * <code>null</code> otherwise.
     */
    ProjectAttributes getProjectAttributes();

    /**
     * @return True if the project associated with the attributes provider already exists, false
     * if it is being created.
     */
    boolean isExistingProject();
}
