package com.ti.ccstudio.ui;

import org.eclipse.ui.internal.ide.application.IDEApplication;

/**
 * This class represents the main application class for CCStudio.
 */
public class CCSWorkbench extends IDEApplication {
	/**
	 * Preference key for the active CCS version.
	 */
	private static final String VERSION_KEY = "ccs.version";

}
