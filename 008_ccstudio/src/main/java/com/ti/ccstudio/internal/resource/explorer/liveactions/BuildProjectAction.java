/*
 * Builds a project through the project delegate, passing the single fData entry as the project
 * argument; when no delegate is available the action quietly does nothing.
 */
package com.ti.ccstudio.internal.resource.explorer.liveactions;

import com.ti.ccstudio.internal.resource.explorer.ResourceExplorerUtils;
import com.ti.ccstudio.resource.explorer.IProjectDelegate;

public class BuildProjectAction extends LiveAction
{
    @Override
    protected void doRun()
    {
        IProjectDelegate projectDelegate = ResourceExplorerUtils.getProjectDelegate();
        if (projectDelegate != null) {
            projectDelegate.buildProject(fData[0]);
        }
    }

    @Override
    protected int getArgCount()
    {
        return 1;
    }
}
