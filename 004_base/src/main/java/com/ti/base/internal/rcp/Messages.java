/*
 * Holds localized strings; NLS fills each public static field from the bundle key of the same name
 * when the class loads.
 */
package com.ti.base.internal.rcp;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS 
{
	private static final String BUNDLE_NAME = "com.ti.base.internal.rcp.messages"; //$NON-NLS-1$
	
	// Dialog messages
	public static String DIALOG_TITLE_CRITICAL_ERROR;
	public static String MESSAGE_NO_GUI_COMPOSER;
	
	public static String COPY_URL_TO_CLIPBOARD;
	
	static 
	{
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {}
}
