/*
 * Holds the console's localized progress strings. The static block has NLS fill each public static
 * field, by name, from the bundle named after this class.
 */
package com.ti.ccstudio.scripting.console.internal;

import org.eclipse.osgi.util.NLS;

public class ScriptingConsoleMessages {
	public static String Title;
	public static String InitJob_MainTask;
	public static String InitJob_ConfigScriptableObjects;
	public static String InitJob_InitUserScriptFiles;
	public static String InitJob_Loading;

	
	static {
		// initialize resource bundle
		NLS.initializeMessages(ScriptingConsoleMessages.class.getName(), ScriptingConsoleMessages.class);
	}

	/**
	 * A private constructor, since every member is static.
	 */
	private ScriptingConsoleMessages() {
	}
}
