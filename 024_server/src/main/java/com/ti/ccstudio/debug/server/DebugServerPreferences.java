package com.ti.ccstudio.debug.server;

import org.eclipse.core.runtime.Preferences;

/**
 * Static helpers over the plugin preference store. Keys are prefixed with
 * "DebugServerPreferences.".
 */
public abstract class DebugServerPreferences {
    
    private static final String PREFIX = "DebugServerPreferences."; //$NON-NLS-1$
    public static final String PREF__ASYNC_CALL_TIMEOUT = PREFIX + "ASYNC_CALL_TIMEOUT";	//$NON-NLS-1$

    /**
     * Bound once when the class loads; the plugin must be initialized before this class is first
     * used.
     */
    private static Preferences store = DebugServerPlugin.getDefault().getPluginPreferences();
    
    /**
     * @param name
     * @return preference value as string
     * @see {@link Preferences#getString(String)}
     */
    public static String getString(String name) {
        // Values that are not set come back as the store's defaults, such as an empty string,
        // false or 0.
        return store.getString(name);
    }

    /**
     * 
     * @param name
     * @return preference value as boolean
     * @see {@link Preferences#getBoolean(String)}
     */
    public static boolean getBoolean(String name) {
        return store.getBoolean(name);
    }

    /**
     * @param name
     * @return preference value as integer
     * @see {@link Preferences#getInt(String)}
     */
    public static int getInt(String name) {
        return store.getInt(name);
    }

    /**
     * @param name
     * @param value
     * @see {@link Preferences#setValue(String, String)}
     */
    public static void set(String name, String value) {
        store.setValue(name, value);
    }

    /**
     * @param name
     * @param value
     * @see {@link Preferences#setValue(String, boolean)}
     */
    public static void set(String name, boolean value) {
        store.setValue(name, value);
    }
    
    /**
     * @param name
     * @param value
     * @see {@link Preferences#setValue(String, int)}
     */
    public static void set(String name, int value) {
        store.setValue(name, value);
    }
}
