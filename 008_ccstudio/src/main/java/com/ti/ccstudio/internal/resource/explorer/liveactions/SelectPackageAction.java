/*
 * Opens the resource explorer editor and selects the package named by its single argument, then
 * reports standby as true to any callback.
 */
package com.ti.ccstudio.internal.resource.explorer.liveactions;

import com.ti.ccstudio.resource.explorer.IResourceExplorer;
import com.ti.ccstudio.resource.explorer.ResourceExplorerOpener;

public class SelectPackageAction extends LiveAction 
{
	@Override
	protected void doRun() {
		IResourceExplorer rx_editor = ResourceExplorerOpener.openEditor(getActiveWorkbenchWindow());
		rx_editor.selectPackage(fData[0]);
	}
	
	@Override
	protected boolean setStandby() {
		return true;
	}

	@Override
	protected int getArgCount() {
		return 1;
	}
}
