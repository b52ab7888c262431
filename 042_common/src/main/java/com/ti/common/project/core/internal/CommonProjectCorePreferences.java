package com.ti.common.project.core.internal;

import com.ti.common.project.core.internal.build.BuildConsoleVerbosityPolicy;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;

/**
 * The preferences supported by this plugin.
 */
@SuppressWarnings("nls")
public abstract class CommonProjectCorePreferences {

    // ---------------------------------------------------------------------------------------------
    // CONSTANTS
    // ---------------------------------------------------------------------------------------------

    /**
     * Constant representing the Build console output verbosity. Allows the user to determine how
     * much information is written to the console when a build is performed. See
     * {@link BuildConsoleVerbosityPolicy.Level} for a list of valid levels.
     * 
     * @see #getBuildConsoleVerbosity()
     * @see #setBuildConsoleVerbosity(BuildConsoleVerbosityPolicy.Level)
     */
    public static final String PREF__BUILD_CONSOLE_VERBOSITY = "BUILD_CONSOLE_VERBOSITY";

    // ---------------------------------------------------------------------------------------------
    // ATTRIBUTES
    // ---------------------------------------------------------------------------------------------

    // Cache the preference store the first time it's dereferenced.
    private static IEclipsePreferences store;

    // ---------------------------------------------------------------------------------------------
    // IMPLEMENTATION
    // ---------------------------------------------------------------------------------------------

    /**
     * Returns the build console verbosity currently being applied to build operations. This is the
     * user preference; see PREF__BUILD_CONSOLE_VERBOSITY
     */
    public static BuildConsoleVerbosityPolicy.Level getBuildConsoleVerbosity() {

        // Read the verbosity preference from the store
        String prefValue = Platform.getPreferencesService().getString(
                "com.ti.common.project.core",
                PREF__BUILD_CONSOLE_VERBOSITY, null, null);

        // If we have the default value, just return the setting for the respective level
        if (prefValue == null) {
            // Absent preference means NORMAL; setBuildConsoleVerbosity(null) removes the key to
            // get back here.
            return BuildConsoleVerbosityPolicy.Level.NORMAL;
        }

        // Otherwise, find the matching level
        return BuildConsoleVerbosityPolicy.Level.valueOf(prefValue);
    }

    /**
     * Update the verbosity level preference for build console output.
     * 
     * @param value
     *        the level of verbosity the user wants to see; null uses the default setting
     */
    public static void setBuildConsoleVerbosity(BuildConsoleVerbosityPolicy.Level value) {

        // If we have the default value, delete the node (so our default can be applied)
        if (value == null) {
            getStore().remove(PREF__BUILD_CONSOLE_VERBOSITY);
        }

        // Otherwise, add the new verbosity level
        else {
            // Stored as the enum name so getBuildConsoleVerbosity can read it back with valueOf.
            getStore().put(PREF__BUILD_CONSOLE_VERBOSITY, value.name());
        }
    }

    /**
     * Synchronized so concurrent first calls fetch and cache the plugin's preference node only
     * once.
     */
    private static synchronized IEclipsePreferences getStore() {
        if (store == null) {
            store = com.ti.common.project.core.internal.CommonProjectCorePlugin.getDefault().getPreferences();
        }
        return store;
    }
}
