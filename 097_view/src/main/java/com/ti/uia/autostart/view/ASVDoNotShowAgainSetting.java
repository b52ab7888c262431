package com.ti.uia.autostart.view;

import org.eclipse.jface.dialogs.IDialogSettings;

/**
 * The welcome page's "do not show again" choice, kept in the plug-in's dialog settings (in
 * memory only while the plug-in is not running).
 */
public class ASVDoNotShowAgainSetting {

	static final String KEY = "doNotShowAgain"; //$NON-NLS-1$

	private static boolean value = false;

	public static boolean readSavedDialogSettings() {
		ASVPlugin plugin = ASVPlugin.getDefault();
		if (plugin != null) {
			IDialogSettings settings = plugin.getDialogSettings();
			// Only a saved key overrides the cached value. Otherwise the last value written here,
			// false at first, stays.
			if (settings.get(KEY) != null)
				value = settings.getBoolean(KEY);
		}
		return value;
	}

	public static void writeSavedDialogSettings(boolean doNotShowAgain) {
		// The value is cached first so the choice holds in memory even without the plug-in.
		value = doNotShowAgain;
		ASVPlugin plugin = ASVPlugin.getDefault();
		if (plugin != null) {
			plugin.getDialogSettings().put(KEY, doNotShowAgain);
		}
	}
}
