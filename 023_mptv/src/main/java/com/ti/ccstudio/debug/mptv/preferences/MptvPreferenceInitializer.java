package com.ti.ccstudio.debug.mptv.preferences;

import com.ti.ccstudio.debug.mptv.MptvPlugin;
import com.ti.ccstudio.debug.mptv.MptvUIMessages;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.editors.text.EditorsUI;

/**
 * Sets the default values of the plug-in preferences.
 */
public class MptvPreferenceInitializer extends AbstractPreferenceInitializer {
	
	/**
	 * The minimum refresh interval in ms in continuous mode.
	 */
	public static final int CONTINUOUS_REFRESH_INTERVAL_MIN = 100; // ms

	/**
     * The default refresh interval in ms in continuous mode.
     */
    private static final int CONTINUOUS_REFRESH_INTERVAL_DEFAULT = 500; // ms

	/**
	 * Initialize the default values of the plug-in preferences
	 * 
	 * @see org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#initializeDefaultPreferences()
	 */
	public void initializeDefaultPreferences() {

		// Defaults go into the plug-in's own store, the same one the preference page reads.
		IPreferenceStore store = MptvPlugin.getDefault()
				.getPreferenceStore();

		// The key must match the one used by the preference page combo, and the default is the TI
		// style label.
		store.setDefault("com.ti.ccstudio.debug.ui.mptv.hexDataFormat", MptvUIMessages.Mptv_Preference_HexDataFormat_TIStyle);		
		
		// Adds the editor annotation defaults to this plug-in's store.
		EditorsUI.useAnnotationsPreferencePage(store);

	}

}
