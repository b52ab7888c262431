/*
 * Adds file-system folders to debugger source lookup paths by driving IDE dialogs. It works either
 * per launch configuration, through the Debug Configurations Source tab, or for all
 * configurations, through the C/C++ Source Lookup Path preference page. Both paths share
 * openAddDialog, which walks through the Add Source and Add File System Directory dialogs and
 * fails when the directory is rejected. The launch configuration dialog comes from the window's
 * DebugService.
 */
package com.ti.ccstudio.scripting.gss.service.impl;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.gss.ICCSDebugContext;
import com.ti.ccstudio.scripting.gss.IWorkbenchWindow;
import com.ti.ccstudio.scripting.gss.impl.WorkbenchWindow;
import com.ti.ccstudio.scripting.gss.service.ISourceLookupService;
import com.ti.ccstudio.scripting.ui.IDialog;
import com.ti.ccstudio.scripting.ui.UIScripting;
import com.ti.ccstudio.scripting.ui.control.IButton;
import com.ti.ccstudio.scripting.ui.control.ICombo;
import com.ti.ccstudio.scripting.ui.control.ITabFolder;
import com.ti.ccstudio.scripting.ui.control.ITable;
import com.ti.ccstudio.scripting.ui.control.IText;
import com.ti.ccstudio.scripting.ui.control.ITree;

public class SourceLookupService implements ISourceLookupService
{
	private IWorkbenchWindow window;

	public SourceLookupService(IWorkbenchWindow window)
	{
		this.window = window;
	}
	
	public void addFileSystemDirectory(String osFolder, boolean searchSubfolders,  ICCSDebugContext... contexts) throws ScriptingException
	{
		// An empty list is rejected because the first context names the launch configuration to
		// edit.
		if (contexts.length == 0)
			UIScripting.throwException("Debug context list cannot be empty.");;
		
		Boolean valueChanged = false;
		
		// Only the first context's launch configuration is opened; any other contexts are handled
		// by switching the Device combo inside it.
		IDialog debugConfigsDlg = getDebugService().selectLaunchConfig(contexts[0].getParentContainer().getLaunchConfigName());
		try
		{
			ITabFolder tabFolder = debugConfigsDlg.findControl(ITabFolder.class);
			tabFolder.activateTab("Source");
			
			// The Device control is looked up as a text field by its label and then cast to a
			// combo.
			ICombo device = (ICombo)debugConfigsDlg.findControlByLabel(IText.class, "Device");
			
			if (contexts.length == 1)
			{
				// Only set the CPU name when the device combo is enabled.
				if (device.isEnabled())
					device.setText(contexts[0].getQualifiedCpuName(false));

				openAddDialog(debugConfigsDlg, osFolder, searchSubfolders, true);
				valueChanged = true;
				// A single context adds the folder once; the finally block still applies the
				// change and closes the dialog.
				return;
			}
			
			
			// With several contexts, each CPU is selected in turn and the folder is added under
			// it, so the folder is added once per context.
			for (ICCSDebugContext context : contexts)
			{
				device.setText(context.getQualifiedCpuName(false));
				
				openAddDialog(debugConfigsDlg, osFolder, searchSubfolders, true);
				valueChanged = true;
			}			
			
		} finally
		{
			// Apply runs only after at least one folder was added, and the dialog is closed either
			// way, including when an add fails.
			if (valueChanged)
				getDebugService().pressApplyButton(debugConfigsDlg);
			debugConfigsDlg.pressButton("Close");
		}
	}

	/**
	 * Add a common file system source lookup path
	 */
	public void addCommonFileSystemDirectory(String osFolder, boolean searchSubfolders) throws ScriptingException
	{
		UIScripting.log();
		window.getMenuAction("Window/Preferences").run();
		IDialog prefDialog = window.waitUntilDialogOpens("Preferences");
		try
		{
			ITree tree = prefDialog.findControl(ITree.class);
			// The node path is given as a pattern, with \+ escaping the plus signs of C++.
			tree.selectNode("<regexp>C<fs>C\\+\\+/Debug/Source Lookup Path", false);
			
			openAddDialog(prefDialog, osFolder, searchSubfolders, false);
		} finally
		{
			// Apply and OK run even if adding failed, so the Preferences dialog does not stay
			// open.
			prefDialog.pressButton("Apply");
			prefDialog.pressButton("OK");
			prefDialog.waitUntilClosed();
		}		
	}
	

	/**
	 * closeAddSourceDialog decides whether a rejected directory also cancels the Add Source
	 * dialog; the launch configuration path passes true and the preference page passes false.
	 */
	private void openAddDialog(IDialog parentDialog, String osFolder, boolean searchSubfolders, boolean closeAddSourceDialog) throws ScriptingException
	{
		parentDialog.pressButton("Add...");		

		IDialog addSrcDialog = window.waitUntilDialogOpens("Add Source");
		
		ITable table = addSrcDialog.findControl(ITable.class);
		table.selectRow("File System Directory", false);
		addSrcDialog.pressButton("OK");

		IDialog browseDialog = window.waitUntilDialogOpens("Add File System Directory");
				
		IText directoryCtrl = browseDialog.findControlByLabel(IText.class, "Directory:");
		directoryCtrl.setText(osFolder);
		IButton searchFolders = browseDialog.findControlByText(IButton.class, "Search subfolders");
		searchFolders.setChecked(searchSubfolders);
				
		IButton okBtn = browseDialog.findControlByText(IButton.class, "OK");
		// A disabled OK button means the dialog did not accept the directory text.
		if (okBtn.isEnabled() == false)
		{
			// Close all the dialogs
			browseDialog.pressButton("Cancel");
			browseDialog.waitUntilClosed();
			if (closeAddSourceDialog)
			{				
				addSrcDialog.pressButton("Cancel");
				addSrcDialog.waitUntilClosed();
			}		
			
			// The error is raised only after the dialogs have been closed.
			UIScripting.throwException("Invalid directory path: " + osFolder);
		}
		else
		{
			browseDialog.pressButton("OK");
			browseDialog.waitUntilClosed();
		}
	}

	private DebugService getDebugService() throws ScriptingException
	{
		// Casts the window to WorkbenchWindow to reach its DebugService, so a window of any other
		// type fails with a ClassCastException.
		return (DebugService)((WorkbenchWindow)window).getDebugService();
	}
}
