package com.ti.ccstudio.system.hotmenu;

import org.eclipse.osgi.util.NLS;

/**
 * The messages of the Scripts menu: its empty-menu entry, the GEL dialog and the script command
 * that runs a JavaScript file.
 */
public class SystemHotMenuMessages extends NLS {
	private static final String BUNDLE_NAME = "com.ti.ccstudio.system.hotmenu.messages"; //$NON-NLS-1$

	/**
	 * The field names must match the keys in the messages bundle. NLS fills them in the static
	 * block.
	 */
	public static String Button_ok_label;
	public static String EMPTY_MENU;
	public static String GELDialog_title;
	public static String runJSFile;

	static {
		NLS.initializeMessages(BUNDLE_NAME, SystemHotMenuMessages.class);
	}

	private SystemHotMenuMessages() {
	}
}
