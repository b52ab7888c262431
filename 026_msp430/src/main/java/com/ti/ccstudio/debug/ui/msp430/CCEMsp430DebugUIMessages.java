/*
 * Holds the localized strings for the MSP430 debug UI; the static initializer has NLS fill each
 * public static String field from the resource bundle named after this class, matching entries by
 * field name.
 */
package com.ti.ccstudio.debug.ui.msp430;

import org.eclipse.osgi.util.NLS;

public class CCEMsp430DebugUIMessages {
	static {
		// initialize resource bundle
		NLS.initializeMessages(CCEMsp430DebugUIMessages.class.getName(), CCEMsp430DebugUIMessages.class);
	}

	/**
	 * Private because the class only carries static fields.
	 */
	private CCEMsp430DebugUIMessages() {
		// Prevent instantiation of this class.
	}

	// The following messages are NLS specific
	public static String MakeDeviceSecure_confirm_title;
	public static String MakeDeviceSecure_confirm_message;
	/**
	 * Format pattern that gets the GEL command as {0} and the failure message as {1}.
	 */
	public static String MakeDeviceSecure_error;
	public static String TargetVoltageRefreshIntervalDialog_title;
	public static String TargetVoltageRefreshIntervalDialog_Interval_Label;
	public static String TargetVoltageRefreshIntervalDialog_error_title;
	public static String TargetVoltageRefreshIntervalDialog_error_string1;
	public static String TargetVoltageRefreshIntervalDialog_error_string2;
	public static String TargetVoltageAction_msg_notSupported;
	public static String TargetVoltageRefreshIntervalAction_title;
	public static String TargetVoltageView_title;
	public static String TargetVoltageAction_label;
	public static String TargetVoltageAction_execute_error;
	public static String TargetVoltageAction_error;
};
