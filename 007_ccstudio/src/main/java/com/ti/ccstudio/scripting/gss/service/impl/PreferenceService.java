/*
 * Reads and writes IDE preferences for scripts by driving the Window/Preferences dialog. Each
 * accessor opens the dialog, selects a tree path and finds a check box by its text or a field by
 * its label. It then leaves with OK after a write or Cancel after a read, so reads do not change
 * stored values. The reload-program setting goes straight to the debug UI plug-in's preference
 * store instead. The target configuration setter combines a preference write with the Target
 * Configurations view, and two startup options are no-ops whose getters return true.
 */
package com.ti.ccstudio.scripting.gss.service.impl;

import com.ti.ccstudio.debug.ui.CCSDebugUIPlugin;
import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.gss.IWorkbenchWindow;
import com.ti.ccstudio.scripting.gss.service.IPreferenceService;
import com.ti.ccstudio.scripting.gss.view.ITargetConfigurationView;
import com.ti.ccstudio.scripting.ui.IDialog;
import com.ti.ccstudio.scripting.ui.UIScripting;
import com.ti.ccstudio.scripting.ui.control.IButton;
import com.ti.ccstudio.scripting.ui.control.ITable;
import com.ti.ccstudio.scripting.ui.control.IText;
import com.ti.ccstudio.scripting.ui.control.ITree;

import java.io.File;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class PreferenceService implements IPreferenceService
{
	private IWorkbenchWindow fWorkbenchWindow;
	
	/**
	 * Labels of the three radio buttons, kept in the same order as promptValues; getControlName
	 * indexes this array by ordinal, so the order must also match PromptValue's declaration order.
	 */
	private String[] promptOptionNames = {"Always", "Never", "Prompt"};
	
	private PromptValue[] promptValues = {
			PromptValue.ALWAYS,
			PromptValue.NEVER,
			PromptValue.PROMPT
	};	
	
	
	public PreferenceService(IWorkbenchWindow wb)
	{
		fWorkbenchWindow = wb;
	}
	
	
	/**
	 * Runs the Window/Preferences menu action, waits for the dialog and selects the page at a
	 * slash-separated tree path such as "Code Composer Studio/Debug". The caller gets the dialog
	 * still open and must close it with closeDialog or closeDialogByCancel.
	 */
	private IDialog showPropertiesPage(String path) throws ScriptingException
	{
		fWorkbenchWindow.getMenuAction("Window/Preferences").run();
		IDialog d = fWorkbenchWindow.waitUntilDialogOpens();
		ITree tree = d.findControl(ITree.class);
		tree.selectNode(path, false);	
		return d;
	}


	/**
	 * Cancel discards anything touched on the page, which is why every getter that opens the
	 * dialog closes it this way.
	 */
	private void closeDialogByCancel(IDialog dlg) throws ScriptingException
	{
		dlg.pressButton("Cancel");
		dlg.waitUntilClosed();
	}

	
	/**
	 * OK commits the edits made on the page, and the method waits for the dialog to close before
	 * returning.
	 */
	private void closeDialog(IDialog dialog) throws ScriptingException 	
	{
		dialog.pressButton("OK");
		dialog.waitUntilClosed();		
	}
	
	
	public void setBooleanOption(String path, String name, boolean value) throws ScriptingException 	
	{
		IDialog d = showPropertiesPage(path);
		// Boolean options are check boxes found by their own text, not by a separate label.
		IButton button = d.findControlByText(IButton.class, name);
		button.setChecked(value);
		closeDialog(d);
	}

	
	public boolean getBooleanOption(String path, String name) throws ScriptingException 	
	{
		IDialog d = showPropertiesPage(path);
		IButton button = d.findControlByText(IButton.class, name);
		boolean value = button.isChecked();
		closeDialogByCancel(d);
		return value;
	}

	
	public String getStringOption(String path, String name) throws ScriptingException 	
	{
		IDialog d = showPropertiesPage(path);
		// Text fields are found by their label, unlike the check boxes, which are found by their
		// text.
		IText text = d.findControlByLabel(IText.class, name);
		String value = text.getText();
		closeDialogByCancel(d);
		return value;
	}


	public void setStringOption(String path, String name, String value) throws ScriptingException 	
	{
		IDialog d = showPropertiesPage(path);
		IText text = d.findControlByLabel(IText.class, name);
		text.setText(value);
		closeDialog(d);
	}
	
	
	private String getControlName(PromptValue value)
	{
		// Maps by ordinal, so ordinal 1 gives "Never".
		return promptOptionNames[value.ordinal()];
	}

	/**
	 * Case-insensitive match on the labels, so the lowercase values written by
	 * setReloadProgramOnChange also match. Any other name falls back to NEVER.
	 */
	private PromptValue getPromptEnum(String name)
	{
		for (int i = 0; i < promptOptionNames.length; i++)
		{
			if (promptOptionNames[i].equalsIgnoreCase(name))
				return promptValues[i];
		}
		return PromptValue.NEVER;
	}

	private void setPromptOption(String path, PromptValue value) throws ScriptingException
	{
		IDialog d = showPropertiesPage(path);
		IButton button = d.findControlByText(IButton.class, getControlName(value));
		button.setChecked(true);		
		closeDialog(d);
	}

	/**
	 * Checks the three buttons in label order and returns the first one that is checked; if none
	 * is checked, the result stays NEVER.
	 */
	private PromptValue getPromptOption(String path) throws ScriptingException 
	{
		IDialog d = showPropertiesPage(path);
		
		PromptValue value = PromptValue.NEVER;
		for (String name : promptOptionNames)
		{
			IButton button = d.findControlByText(IButton.class, name);
			if (button.isChecked())
			{
				value = getPromptEnum(name);
				break;
			}
		}		
		closeDialogByCancel(d);
		return value;
	}

	public void setTargetConfiguration(String targetConfigurationFilePath)
			throws ScriptingException 
	{
		UIScripting.log();
		// Splits the file path into its parent folder and the file name; for example,
		// C:/cfg/board.ccxml gives C:/cfg and board.ccxml.
		Path path = new Path(targetConfigurationFilePath);
		IPath dir = path.removeLastSegments(1);
		ITargetConfigurationView configView = null;
		
		if (dir != null)
		{		
			File file = dir.toFile();
			// When the parent folder exists, it becomes the shared target configuration directory,
			// so the view can use the file where it is.
			if (file.exists() && file.isDirectory())
			{
				setSharedTargetConfigurationFolder(dir.toOSString());

				configView = (ITargetConfigurationView)fWorkbenchWindow.openView("com.ti.ccstudio.system.setup.ui.views.TargetConfigurationView");
				
				configView.ensureFileAvailable(targetConfigurationFilePath);
			}
		}
		// If the folder is missing, the file is copied into the user folder through the view
		// instead.
		if (configView == null)
		{			
			configView = (ITargetConfigurationView)fWorkbenchWindow.openView("com.ti.ccstudio.system.setup.ui.views.TargetConfigurationView");
			configView.copyFileToUserFolder(targetConfigurationFilePath);			
		}	
		
		// Either way, the view now holds the file, and its name alone is enough to make it the
		// default.
		configView.setDefaultTargetConfig(path.lastSegment());
	}

	public void setOSDriver(String ISA, String path) throws ScriptingException 
	{
		UIScripting.log();
		// Rows of the OS Support Drivers table are found by the ISA name in column 0, and column 1
		// holds the driver path.
		IDialog d = showPropertiesPage("Code Composer Studio/Debug/OS Support Drivers");
		ITable table = d.findControl(ITable.class);
		int rowIndex = table.findRow(ISA, 0);
		table.setText(rowIndex, 1, path);
		closeDialog(d);
	}

	public String getOSDriver(String ISA) throws ScriptingException 
	{
		UIScripting.log();
		IDialog d = showPropertiesPage("Code Composer Studio/Debug/OS Support Drivers");
		ITable table = d.findControl(ITable.class);
		int rowIndex = table.findRow(ISA, 0);	
		String path = table.getText(rowIndex, 1);
		closeDialogByCancel(d);
		return path;
	}
	
	public void setConnectTargetOnStartup(boolean value)
			throws ScriptingException 
	{
		// Only logs the call; the value is ignored.
		UIScripting.log();
	}

	public boolean getConnectTargetOnStartup() throws ScriptingException 
	{
		UIScripting.log();
		// Always treated as enabled.
		return true;
	}
	
	
	/**
	 * Does nothing; the matching getter always returns true.
	 */
	public void setShowAllProcessorsOnProjectLaunch(boolean value)
			throws ScriptingException 
	{
	}

	public boolean getShowAllProcessorsOnProjectLaunch()
			throws ScriptingException 
	{
		return true;
	}


	public void setReloadProgramOnChange(PromptValue value) throws ScriptingException
	{
		UIScripting.log();
		
		String option;
		// Writes lowercase strings to the preference store; getReloadProgramOnChange matches them
		// against the capitalised labels ignoring case.
		if (value == PromptValue.ALWAYS)
			option = "always";
		else if (value == PromptValue.NEVER)
			option = "never";		
		else if (value == PromptValue.PROMPT)
			option = "prompt";
		else 
		{
			// Handles any value outside the three known constants; the return keeps the store
			// untouched if throwException comes back.
			UIScripting.throwException("Invalid argmument PromptValue " + value.name());
			return;
		}
			
		CCSDebugUIPlugin.getDefault().getPreferenceStore().setValue("RELOAD_PROGRAM_IF_CHANGED", option);
	}

	public PromptValue getReloadProgramOnChange() throws ScriptingException 
	{
		UIScripting.log();
		String prefValue = CCSDebugUIPlugin.getDefault().getPreferenceStore().getString("RELOAD_PROGRAM_IF_CHANGED");
		// Example: the stored value "prompt" matches the label "Prompt" and yields PROMPT.
		return getPromptEnum(prefValue);
	}
	
	public String getSharedTargetConfigurationFolder() throws ScriptingException 
	{
		// Reads the directory through the Preferences dialog page rather than from a preference
		// store.
		return getStringOption("Code Composer Studio/Debug", "Shared target configuration directory");		
	}
	
	public void setSharedTargetConfigurationFolder(String value) throws ScriptingException 
	{
		setStringOption("Code Composer Studio/Debug", "Shared target configuration directory", value);		
	}

}
