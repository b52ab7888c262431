/*
 * Supplies the plugin's user-visible strings. The static initializer hands this class to
 * NLS.initializeMessages, which fills each public static String field from the properties bundle
 * whose key matches the field's name.
 */
package com.ti.ccstudio.energia.internal;

import org.eclipse.osgi.util.NLS;

@SuppressWarnings("javadoc")
public class EnergiaMessages extends NLS {
	/**
	 * The base name is resolved relative to the class loader, so moving or renaming the properties
	 * file means changing this constant.
	 */
	private static final String BUNDLE_NAME = "com.ti.ccstudio.energia.internal.messages"; //$NON-NLS-1$

	/**
	 * A field name with no matching key gets NLS's missing-message text instead of a real string,
	 * so renaming a field needs the same change in the properties file.
	 */
	public static String newSketchWizard_title;
	
	public static String sketchSettingsPage_title;
	public static String sketchSettingsPage_message;
	
	public static String importSketchWizard_title;
	/**
	 * The title and message are shown in the perspective-switch question; the message is filled in
	 * with NLS.bind using the perspective label.
	 */
	public static String importSketchWizard_msg_confirmPerspectiveSwitch_title;
	public static String importSketchWizard_msg_confirmPerspectiveSwitch_message;
	public static String importSketchWizard_msg_noCompiler;

	public static String importLibrariesDialog_title;
	public static String importLibrariesDialog_note;
	public static String importLibrariesDialog_task_importing;

	public static String energiaRegistrationPage_title;
	public static String energiaRegistrationPage_message;
	
	public static String sketchFileSelectionPage_title;
	public static String sketchFileSelectionPage_message;
	public static String sketchFileSelectionPage_sketchFile;
	public static String sketchFileSelectionPage_examples;
	public static String sketchFileSelectionPage_msg_fileNotFound;
	public static String sketchFileSelectionPage_msg_energiaNotRegistered;
	public static String sketchFileSelectionPage_msg_noBoardsOrTargets;

	public static String browseExamplesDialog_title;
	public static String browseExamplesDialog_note;

	public static String energiaPreferencePage_installLocation;
	public static String energiaPreferencePage_note;
	public static String energiaPreferencePage_usePerspective;
	/**
	 * These three texts are the status messages that validateEnergiaInstallLocation returns.
	 */
	public static String energiaPreferencePage_msg_dirNotFound;
	public static String energiaPreferencePage_msg_dirNotValid;
	public static String energiaPreferencePage_msg_pathWithSpaces;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, EnergiaMessages.class);
	}

}
