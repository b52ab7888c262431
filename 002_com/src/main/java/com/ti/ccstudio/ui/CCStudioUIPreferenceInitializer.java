package com.ti.ccstudio.ui;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;

/**
 * Responsible for initializing default Preferences for the CCStudio UI Plugin Bundle.
 */
public class CCStudioUIPreferenceInitializer extends AbstractPreferenceInitializer {

    /*
     * (non-Javadoc)
     * @see org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#initializeDefaultPreferences()
     */
    @Override
    public void initializeDefaultPreferences() {
        // Delegates so the default values live alongside the keys in CCStudioUIPreferences;
        // touching that class also runs its static initializer.
        CCStudioUIPreferences.initialize();
    }

}
