/*
 * Holds localized strings; the NLS static initializer fills each public static String field from
 * the key of the same name in the messages bundle.
 */
package com.ti.ccstudio.debug.ui.commands;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ti.ccstudio.debug.ui.commands.messages"; //$NON-NLS-1$

    
	public static String AbstractDropDown_NONE_AVAILABLE;
    

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {}
}
