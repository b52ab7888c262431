/*
 * Fills the static String fields with localized titles, labels and job names from the messages
 * bundle when the class is first initialized, matching each field to a key of the same name.
 */
package com.ti.ccstudio.internal.resource.explorer.liveactions;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    
	/**
	 * Base name of the properties bundle; a field with no matching key is not given its text.
	 */
	private static final String BUNDLE_NAME = 
	    "com.ti.ccstudio.internal.resource.explorer.liveactions.messages"; //$NON-NLS-1$

	public static String DownloadFileAction_Dialog_Title;
	public static String ImportProjectAction_Dialog_Title;
	public static String RunProgramAction_Dialog_Title;

	public static String CopyFilesAction_Dialog_Title;
	public static String CopyFilesAction_Dialog_Msg;
	
	public static String ConfigPackage_Job_Title;
	public static String ConfigPackage_Task_Name;
	
	public static String RescanPackage_Job_Title;
	public static String RescanPackage_Task_Name;
	
	public static String RefreshPackages_Job_Title;
	public static String RefreshPackages_Task_Name;

	public static String DebuggerConfiguration_Title;
	public static String DebuggerConfiguration_Connection_Label;
	public static String DebuggerConfiguration_No_Connections;

	public static String DeviceSelection_Title;
	public static String DeviceSelection_Label;

	public static String Duplicated_File_Title;
	public static String Duplicated_File_Msg;
	
	
	static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * No instances; only the static fields are read.
     */
    private Messages() {}
}
