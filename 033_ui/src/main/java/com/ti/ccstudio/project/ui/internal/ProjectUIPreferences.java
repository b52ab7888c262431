package com.ti.ccstudio.project.ui.internal;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;

/**
 * Contains references to utility methods for accessing and modifying this bundle's preferences.
 */
public abstract class ProjectUIPreferences {

    // ------------------------------------------------------------------------
    // Public API
    // ------------------------------------------------------------------------

    /**
     * Returns the value of a persisted preference on this bundle.
     * 
     * @param name
     *            the name of the preference to get
     * @return the value of the preference, or <code>null</code> if the preference has not been set
     */
    public static String get(String name) {
        // The null scope array makes the preferences service search its default scope order, and
        // the null default makes an unset key come back as null.
        return Platform.getPreferencesService().getString(ProjectUIPlugin.PLUGIN_ID, name, null,
            null);
    }

    /**
     * Sets a persisted preference on this bundle.
     * 
     * @param name
     *            the name of the preference to set
     * @param value
     *            the new value for the preference (pass <code>null</code> to remove the preference)
     */
    public static void set(String name, String value) {
        // A null value removes the key instead of storing it, so get() afterwards returns null.
        if (value == null) {
            getStore().remove(name);
        }
        else {
            getStore().put(name, value);
        }
    }

    // ------------------------------------------------------------------------
    // Internal
    // ------------------------------------------------------------------------

    private static IEclipsePreferences store;

    /**
     * Synchronized so the lazy initialisation runs once under concurrent callers. The node is
     * cached for the life of the class, even across plugin restarts.
     */
    private static synchronized IEclipsePreferences getStore() {
        if (store == null) {
            // This line requires an active plugin, because getDefault() may return null.
            store = ProjectUIPlugin.getDefault().getPreferences();
        }
        return store;
    }
}
