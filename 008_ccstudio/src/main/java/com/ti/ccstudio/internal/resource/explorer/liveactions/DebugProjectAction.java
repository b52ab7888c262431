/*
 * Starts debugging the project named by fData[0] through the debug delegate; if no debug delegate
 * is available the action silently does nothing.
 */
package com.ti.ccstudio.internal.resource.explorer.liveactions;

import com.ti.ccstudio.internal.resource.explorer.ResourceExplorerUtils;
import com.ti.ccstudio.resource.explorer.IDebugDelegate;

public class DebugProjectAction extends LiveAction
{
    @Override
    protected void doRun()
    {
        IDebugDelegate debugDelegate = ResourceExplorerUtils.getDebugDelegate();
        if (debugDelegate != null) {
            debugDelegate.debugProject(fData[0]);
        }
    }

    @Override
    protected int getArgCount()
    {
        return 1;
    }

}
