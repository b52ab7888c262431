/*
 * Opens the resource explorer editor in the active window and sets its filter text to the single
 * argument.
 */
package com.ti.ccstudio.internal.resource.explorer.liveactions;

import com.ti.ccstudio.resource.explorer.IResourceExplorer;
import com.ti.ccstudio.resource.explorer.ResourceExplorerOpener;

public class SetFilterTextAction extends LiveAction 
{
	@Override
	protected void doRun() {
		IResourceExplorer rx_editor = ResourceExplorerOpener.openEditor(getActiveWorkbenchWindow());
		rx_editor.setFilterText(fData[0]);
	}

	@Override
	protected int getArgCount() {
		return 1;
	}
}
