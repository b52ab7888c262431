/*
 * Binds localized strings for the module mapping dialog. At class load NLS fills each public
 * static field from the key of the same name in the messages bundle. The private constructor
 * allows no instances, so the fields are used only statically.
 */
package com.ti.ccstudio.debug.ui.sourcelookup;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS  {
	private static final String BUNDLE_NAME = "com.ti.ccstudio.debug.ui.sourcelookup.messages"; //$NON-NLS-1$
	public static String ModuleMappingDialog_1;
	public static String ModuleMappingDialog_12;
	public static String ModuleMappingDialog_13;
	public static String ModuleMappingDialog_2;
	public static String ModuleMappingDialog_4;
	public static String ModuleMappingDialog_5;
	public static String ModuleMappingDialog_6;
	public static String ModuleMappingDialog_7;
	public static String ModuleMappingDialog_8;
	public static String ModuleMappingDialog_9;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
	private Messages() {}
}
