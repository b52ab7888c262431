/*
 * Creates a project from a specification at the path in fData[0], forwarding the other two fData
 * entries unchanged to the delegate, then reopens the resource explorer editor; with no delegate
 * nothing happens.
 */
package com.ti.ccstudio.internal.resource.explorer.liveactions;

import com.ti.ccstudio.internal.resource.explorer.ResourceExplorerUtils;
import com.ti.ccstudio.resource.explorer.IProjectDelegate;
import com.ti.ccstudio.resource.explorer.ResourceExplorerOpener;

import org.eclipse.core.runtime.Path;
import org.eclipse.ui.PlatformUI;

public class CreateProjectFromSpecAction extends LiveAction
{

    @Override
    protected void doRun()
    {
        IProjectDelegate projectDelegate = ResourceExplorerUtils.getProjectDelegate();
        if (projectDelegate != null) {
            projectDelegate.createProjectFromSpec(new Path(fData[0]), fData[1],
                    fData[2]);
            // The editor is reopened only after the delegate call has returned.
            ResourceExplorerOpener.openEditor(
                    PlatformUI.getWorkbench().getActiveWorkbenchWindow(), false);
        }
    }

    @Override
    protected int getArgCount()
    {
        return 3;
    }

}
