package com.ti.ccstudio.project.core.internal;

import org.eclipse.core.resources.IProject;

/**
 * Provides methods for internal classes of the project_ui bundle that other bundles may
 * need to access.
 */
public interface IProjectUIDelegate
{
    /**
     * Returns the project of the current context.
     * 
     * @return the context project, or <code>null</code> if no project could be found
     */
    public IProject findContextProject();
}
