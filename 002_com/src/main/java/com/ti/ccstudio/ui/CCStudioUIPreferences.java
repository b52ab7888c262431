package com.ti.ccstudio.ui;

import com.ti.ccstudio.core.PathManager;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.preference.IPreferenceStore;
import org.osgi.framework.Version;

/**
 * Provide convenient access/storage to the CCS UI preferences.
 * 
 * 
 */
@SuppressWarnings("nls")
public abstract class CCStudioUIPreferences {

    /**
     * Contains transient info for a CCS image. This info is preserved across
     * launches using the Preferences mechanism.
     */
    public static class CCSImageInfo {
        /**
         * Both fields are immutable, so a loaded or saved snapshot never changes afterwards.
         */
        public final IPath    installLocation;
        public final Version version;

        private CCSImageInfo(IPath installLocation,
                             Version version) {
            this.installLocation = installLocation;
            this.version = version;
        }

        private void save(String prefKey) {
            // Stored as "location|version", e.g. "C:/ti/ccs|9.0.0"; load splits on the first '|'
            // only.
            STORE.setValue( prefKey,
                            installLocation.toString() + '|'
                                            + version.toString() );
        }

        private static CCSImageInfo load(String prefKey) {
            IPath installLocation = Path.EMPTY;
            Version version = Version.emptyVersion;

            try {
                String csvElems = STORE.getString( prefKey );
                // A limit of 2 keeps any later '|' inside the version part, where parsing then
                // fails and the empty defaults stay.
                String[] elems = csvElems.split( "\\|",
                                                 2 );
                // A missing or empty key yields one element, so both values stay empty
                // (Path.EMPTY, emptyVersion).
                if (elems.length == 2) {
                    installLocation = Path.fromOSString( elems[0] );
                    version = Version.parseVersion( elems[1] );
                }

            } catch (Exception ignore) {
                // If there was any kind of parsing issues during splitting or
                // validating elements, this is safe to ignore since we will
                // default to empty values.
            }

            return new CCSImageInfo( installLocation,
                                     version );
        }
    }

    /**
     * Resolved during class initialization, so this class must not be loaded before the plugin
     * singleton is set or this throws.
     */
    private static final IPreferenceStore STORE                                     = CCStudioUIPlugin.getDefault()
                                                                                                  .getPreferenceStore();

    private static final String           PREFIX                                    = "com.ti.ccstudio.ui.";
    private static final String           PREF__IS_NOT_FIRST_CCS_LAUNCH             = PREFIX
                                                                                            + "IS_NOT_FIRST_CCS_LAUNCH";
    private static final String           PREF__CCS_INSTALL_LOCATION                = PREFIX
                                                                                            + "CCS_INSTALL_LOCATION";
    private static final String           PREF__CCS_VERSION                         = PREFIX
                                                                                            + "CCS_VERSION";
    private static final String           PREF__MAXIMIZE_WELCOME_PAGE               = PREFIX
                                                                                            + "MAXIMIZE_WELCOME_PAGE";
    private static final String           PREF__SHOW_INACTIVE_WINDOW_MESSAGES      = PREFIX
                                                                                            + "SHOW_INACTIVE_WINDOW_MESSAGES";
    private static final String           PREF__SHOW_JVM_HEAP_WARNING              = PREFIX
                                                                                            + "SHOW_JVM_HEAP_WARNING";
    private static final String           PREF__JVM_HEAP_THRESHOLD_PERCENTAGE      = PREFIX
                                                                                            + "JVM_HEAP_THRESHOLD_PERCENTAGE";
    private static final String           PREF__JVM_HEAP_PING_FREQUENCY          = PREFIX
                                                                                            + "JVM_HEAP_PING_FREQUENCY";

    /**
     * Read before the static block writes the marker, so it reflects whether the marker existed
     * before this launch.
     */
    private static boolean                isFirstLaunch                             = !STORE.getBoolean( PREF__IS_NOT_FIRST_CCS_LAUNCH );
    private static boolean                hasCCSInstallLocationChanged              = false;
    private static boolean                hasCCSVersionChanged                      = false;
    private static CCSImageInfo           currentCCSImageInfo;

    /* Initialize our static variables that depend on the store. */
    static {
        // Store that we launched for one additional time.
        STORE.setValue( PREF__IS_NOT_FIRST_CCS_LAUNCH,
                        true );

        // Now that we store the install location and version, track if there
        // have been any changes. This can be done at launch.
        IPath previousInstallLocation = Path.fromOSString( STORE.getString( PREF__CCS_INSTALL_LOCATION ) );
        // The stored location is updated immediately, so only the first load of this class in a
        // session sees the change.
        IPath currentInstallLocation = PathManager.INSTANCE.getProductDir();
        if (!previousInstallLocation.equals( currentInstallLocation )) {
            hasCCSInstallLocationChanged = true;
            STORE.setValue( PREF__CCS_INSTALL_LOCATION,
                            currentInstallLocation.toString() );
        }
        // An empty stored string parses to the empty version, so a first launch always counts as a
        // version change.
        Version previousCCSVersion = Version.parseVersion( STORE.getString( PREF__CCS_VERSION ) );
        // The "CCS version" is this UI bundle's own version.
        Version currentVersion = CCStudioUIPlugin.getDefault().getBundle().getVersion();
        if (!previousCCSVersion.equals( currentVersion )) {
            hasCCSVersionChanged = true;
            STORE.setValue( PREF__CCS_VERSION,
                            currentVersion.toString() );
        }

        // Store the path and version of the current image for future lookups.
        currentCCSImageInfo = new CCSImageInfo( currentInstallLocation,
                                                currentVersion );
    }

    /**
     * Initialize the default values for the CCS UI preferences contained in
     * this class.
     */
    public static void initialize() {
        // Only defaults are set here; values already stored by the user take precedence.
        STORE.setDefault( PREF__MAXIMIZE_WELCOME_PAGE,
                          true );

        STORE.setDefault( PREF__SHOW_INACTIVE_WINDOW_MESSAGES,
                          true );

        STORE.setDefault( PREF__SHOW_JVM_HEAP_WARNING,
                          true );

        // A percentage of the JVM heap, 90 meaning 90%.
        STORE.setDefault( PREF__JVM_HEAP_THRESHOLD_PERCENTAGE,
                          90 );

        // Only the number 1000 is set; this class gives no unit for it.
        STORE.setDefault( PREF__JVM_HEAP_PING_FREQUENCY,
                          1000 );
    }

    /**
     * This routine is used to differentiate between the first launch of the
     * IDE and subsequent launches.
     * 
     * @return True if the first-launch marker was not yet stored in the
     *         preferences at startup. False otherwise.
     */
    public static boolean isFirstCCSLaunch() {
        return isFirstLaunch;
    }

    /**
     * This is used to check whether the CCS install location differs from
     * the previously known one.
     * 
     * @param previousInfo Information describing the previously known image.
     * @return True if the install location changed or no previous info is
     *         given. False otherwise.
     */
    public static boolean hasCCSInstallLocationChanged(CCSImageInfo previousInfo) {
        // A change detected at startup, or a null argument, always counts as changed; otherwise
        // the argument is compared with the current install.
        if (!hasCCSInstallLocationChanged && previousInfo != null) {
            return !currentCCSImageInfo.installLocation.equals( previousInfo.installLocation );
        }
        return true;
    }

    /**
     * This is used to check whether the CCS version differs from the
     * previously known one.
     * 
     * @param previousInfo Information describing the previously known image.
     * @return True if the version of the plugin's product changed or no
     *         previous info is given. False otherwise.
     */
    public static boolean hasCCSVersionChanged(CCSImageInfo previousInfo) {
        // Same rule as the location check: a startup change or null info always reports a change.
        if (!hasCCSVersionChanged && previousInfo != null) {
            return !currentCCSImageInfo.version.equals( previousInfo.version );
        }
        return true;
    }

    /**
     * Reads a stored {@link CCSImageInfo} from the preferences.
     *
     * @param prefKey The key used to retrieve the info.
     * @return The stored info.
     */
    public static CCSImageInfo getPreviousCCSImageInfo(String prefKey) {
        // Never returns null; unreadable or missing data gives an info with an empty path and
        // version.
        return CCSImageInfo.load( prefKey );
    }


    /**
     * Saves the current {@link CCSImageInfo} into the stored preferences.
     *
     * @param prefKey The key used to store the info.
     */
    public static void saveCurrentCCSImageInfo(String prefKey) {
        // Each caller chooses its own key, so different features can keep independent snapshots of
        // the last image they saw.
        currentCCSImageInfo.save( prefKey );
    }

    /**
     * Determines if the welcome page is maximized at startup or not.
     * 
     * @return True if maximized at startup, false if not.
     */
    public static boolean getMaximizeWelcomePage() {
        return STORE.getBoolean( PREF__MAXIMIZE_WELCOME_PAGE );
    }

    /**
     * Changes the boolean for maximizing the welcome page at startup or not.
     * 
     * @param maximize True if maximized at startup, otherwise false.
     */
    public static void setMaximizeWelcomePage(boolean maximize) {
        STORE.setValue( PREF__MAXIMIZE_WELCOME_PAGE,
                        maximize );
    }

    public static boolean getShowInactiveWindowMessages() {
        return STORE.getBoolean( PREF__SHOW_INACTIVE_WINDOW_MESSAGES );
    }

    public static void setShowInactiveWindowMessages(boolean show) {
        STORE.setValue( PREF__SHOW_INACTIVE_WINDOW_MESSAGES,
                        show );
    }

    public static boolean getShowJVMHeapWarning() {
        return STORE.getBoolean( PREF__SHOW_JVM_HEAP_WARNING );
    }

    public static void setShowJVMHeapWarning(boolean show) {
        STORE.setValue( PREF__SHOW_JVM_HEAP_WARNING,
                        show );
    }

    public static int getJVMHeapThresholdPercentage() {
        return STORE.getInt( PREF__JVM_HEAP_THRESHOLD_PERCENTAGE );
    }

    public static int getJVMHeapPingFrequency() {
        return STORE.getInt( PREF__JVM_HEAP_PING_FREQUENCY );
    }
}
