/*
 * Holds the launch dialog's externalized strings in public static fields, which NLS fills from the
 * messages bundle when the class loads.
 */
package com.ti.ccstudio.debug.ui.launch;

import org.eclipse.osgi.util.NLS;

/**
 * Externalized strings for the CCS Debug Launch Configuration Dialog.
 *
 */
public class Messages extends NLS 
{
	private static final String BUNDLE_NAME = "com.ti.ccstudio.debug.ui.launch.messages";
	
	public static String CCSMainTab_0;
	
	public static String CCSMainTab_1;
	
	public static String CCSMainTab_2;
	
	public static String CCSMainTab_3;
	
	public static String CCSMainTab_4;
	
	public static String CCSMainTab_5;
	
	public static String CCSMainTab_6;
	
	public static String CCSMainTab_7;

	public static String CCSMainTab_8;
	
	public static String CCSMainTab_9;

	public static String CCSMainTab_10;
	
	public static String CCSMainTab_11;
	
	public static String CCSMainTab_12;
	
	/**
	 * Runs once at class load and fills each field from the bundle key of the same name, so the
	 * field names must match the property keys.
	 */
	static
	{
		// Initialize resource bundle.
		NLS.initializeMessages( BUNDLE_NAME, Messages.class );
	}
	private Messages()
	{
		
	}
}
