/*
 * Imports the project at the path in fData[0] through the project delegate, then reopens the
 * resource explorer editor; nothing happens when no delegate is available.
 */
package com.ti.ccstudio.internal.resource.explorer.liveactions;

import com.ti.ccstudio.internal.resource.explorer.ResourceExplorerUtils;
import com.ti.ccstudio.resource.explorer.IProjectDelegate;
import com.ti.ccstudio.resource.explorer.ResourceExplorerOpener;

import org.eclipse.core.runtime.Path;
import org.eclipse.ui.PlatformUI;

public class ImportProjectAction extends LiveAction
{

    @Override
    protected void doRun()
    {
        IProjectDelegate projectDelegate = ResourceExplorerUtils.getProjectDelegate();
        if (projectDelegate != null) {
            projectDelegate.importProject(new Path(fData[0]));
            // The editor is reopened only after importProject has returned.
            ResourceExplorerOpener.openEditor(
                    PlatformUI.getWorkbench().getActiveWorkbenchWindow(), false);
        }
    }

    @Override
    protected int getArgCount()
    {
        return 1;
    }

}
