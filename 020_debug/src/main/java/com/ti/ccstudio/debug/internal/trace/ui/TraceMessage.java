/*
 * Holds the localized strings used by the trace UI. The static initializer fills every public
 * static `String` field from the message bundle named by `BUNDLE_NAME`, matching each field name
 * to a bundle key. The fields are read directly wherever text is needed.
 */
package com.ti.ccstudio.debug.internal.trace.ui;

import org.eclipse.osgi.util.NLS;

class TraceMessage
{
	private static final String BUNDLE_NAME = "com.ti.ccstudio.debug.internal.trace.ui.TraceMessage"; //$NON-NLS-1$

	static
	{
		// `NLS` assigns values by field name, so renaming a field requires renaming its key; a key
		// missing from the bundle leaves a "missing message" placeholder instead of null.
		NLS.initializeMessages(BUNDLE_NAME, TraceMessage.class);
	}

	/**
	 * Strings used by the configuration dialog.
	 */
	public static String ConfigurationDialog_Title;
	public static String ConfigurationDialog_NoCustomePage;

	/**
	 * Strings used by the default property page, including the log messages for load and save
	 * failures.
	 */
	public static String TracePropertyPage_Title;
	public static String TracePropertyPage_Desc;
	public static String TracePropertyPage_SaveError;
	public static String TracePropertyPage_LoadError;
	public static String TracePropertyPage_LoadError_Property;

	/**
	 * Strings for the trace view.
	 */
	public static String TraceView_SelectTarget;
	public static String TraceView_ErrorDialogTitle;
	public static String TraceView_EnableDisableTraceError;
	public static String TraceView_EnablementUnknown;
	public static String TraceView_Start;
	public static String TraceView_StartTrace;
	public static String TraceView_Stop;
	public static String TraceView_StopTrace;
	public static String TraceView_Reset;
	public static String TraceView_ResetTrace;
	public static String TraceView_ResetTraceError;
	public static String TraceView_Clear;
	public static String TraceView_ClearView;
	public static String TraceView_AutoRestart;
	public static String TraceView_AutoRestart2;
	public static String TraceView_AutoRestartUnknown;
	public static String TraceView_AppendData;
	public static String TraceView_AppendData2;
	public static String TraceView_Configure;
	public static String TraceView_Configure2;
	public static String TraceView_Copy;
}
