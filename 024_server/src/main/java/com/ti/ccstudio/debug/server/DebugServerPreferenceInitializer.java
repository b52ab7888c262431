/*
 * Sets the default for the async call timeout preference to 30000 in the debug server plugin's
 * preference store.
 */
package com.ti.ccstudio.debug.server;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;

/**
 * Class used to initialize default preference values.
 */
public class DebugServerPreferenceInitializer extends AbstractPreferenceInitializer {

    /**
     * Read once at class initialization, so the plugin's shared instance must already be set, or
     * class loading fails with a NullPointerException.
     */
    private static Preferences store = DebugServerPlugin.getDefault().getPluginPreferences();

    public DebugServerPreferenceInitializer() {
        super();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#initializeDefaultPreferences()
     */
    @Override
    public void initializeDefaultPreferences() {
        store.setDefault(DebugServerPreferences.PREF__ASYNC_CALL_TIMEOUT, 30000);
    }

}
