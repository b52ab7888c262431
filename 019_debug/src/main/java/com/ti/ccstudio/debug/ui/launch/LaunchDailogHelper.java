package com.ti.ccstudio.debug.ui.launch;

import com.ti.ccstudio.debug.launch.CCSLaunchConfig;
import com.ti.ccstudio.debug.sourcelookup.CCSSourceLookupDirector;

import org.eclipse.core.runtime.IPath;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * Launch dialog helper that provides a way for the source 
 * lookup page to access information from the current 
 * launch configuration dialog.
 *
 */
public class LaunchDailogHelper {
	
	/**
	 * Launch dialog helper instance.
	 */
	static LaunchDailogHelper fInstance = new LaunchDailogHelper();
	
	/**
	 * Null or empty means no CPU or group is selected, and both cases are treated the same below.
	 */
	String selectedCPUorGroup;
	
	ILaunchConfiguration configuration;
	
	/**
	 * @return the shared LaunchDialogHelper.
	 */
	public static LaunchDailogHelper instance() {
		// A single shared helper holds the dialog's latest state, so only the most recently set
		// configuration and CPU are seen.
		return fInstance;
	}
	
	public String getSelectedCPUOrGroup()
	{
		return selectedCPUorGroup;
	}
	
	/**
	 * Get the program for the selected CPU or CPU group
	 * from the current Launch Configuration.
	 * @return Path String.
	 */
	String getProgram() {
		if (configuration == null) return null;
		
		// The program is stored per CPU or group, so without a selection there is nothing to look
		// up.
		if (selectedCPUorGroup == null || selectedCPUorGroup.length() == 0) return null;	
	
		CCSLaunchConfig ccslc = new CCSLaunchConfig(configuration);
		return ccslc.getProgram(selectedCPUorGroup);
	}
	
	/**
	 * This method should be called by the launch configuration dialog MainPanel.
	 * @param selectedCPUOrGroup Selected cpu or group or null if nothing is selected.
	 */
	void setSelectedCPUOrGroup(String selectedCPUOrGroup) 
	{
		this.selectedCPUorGroup = selectedCPUOrGroup;
	}
	
	/**
	 * This method should be called by the launch configuration dialog MainPanel.
	 * @param configuration Launch Configuration for the current launch configuration dialog.
	 */
	void setLaunchConfig(ILaunchConfiguration configuration)
	{
		this.configuration = configuration;
	}

	/**
	 * Get the CCS library source path.
	 * @return CCS library source path for the current selected CPU.
	 */
	public String getCCSLibrarySourceDecoration() {
		if (selectedCPUorGroup == null || selectedCPUorGroup.length() == 0) {
			// This text is returned in place of a path, so callers display it rather than resolve
			// it.
			return "CPU is not specified.";
		}
		else {
			String program = getProgram();
			// This one-slot array receives the error text when no library source folder is found.
			String[] error = new String[1];
			IPath path = CCSSourceLookupDirector.getLibrarySoruceFolder(program, error);
			// The reported value is either the OS path or the error message, never both.
			return path != null ? path.toOSString() : error[0];
		}
	}
}
