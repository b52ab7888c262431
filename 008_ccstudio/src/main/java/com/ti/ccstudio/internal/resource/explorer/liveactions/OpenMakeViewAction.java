/*
 * Reveals a view by id for an optional workspace project and passes an optional action string on,
 * taking three arguments: view id, project name and action. The cause of any exception is logged.
 */
package com.ti.ccstudio.internal.resource.explorer.liveactions;

import com.ti.ccstudio.internal.resource.explorer.ResourceExplorerPlugin;
import com.ti.ccstudio.internal.resource.explorer.ResourceExplorerUtils;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class OpenMakeViewAction extends LiveAction {
    
	@Override
	protected void doRun() {
		try {
			String viewID = null;
			String projName = null;
			String action = null;
			IProject project = null;

			// An empty view id makes the action do nothing.
			if (fData != null && fData[0].length() != 0) {

				viewID = fData[0];
				projName = fData[1];
				if (fData.length > 2)
					action = fData[2];

				IWorkspace ws = ResourcesPlugin.getWorkspace();
				// An empty project name leaves project null, which is passed on as is.
				if (projName != null && projName.length() != 0) {
					project = ws.getRoot().getProject(projName);
				}

				IWorkbenchWindow w = PlatformUI.getWorkbench().getActiveWorkbenchWindow();

				ResourceExplorerUtils.selectAndRevealAndMake(project, w, viewID, action);
			}
		} catch (Exception cx) {
			ResourceExplorerPlugin.log(cx.getCause());
		}
	}

	@Override
    protected int getArgCount() {
    	// run() needs all three strings before doRun is called, even when the action is empty.
    	return 3;
    }
}
