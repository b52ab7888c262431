/*
 * Supplies localized message text as public static String fields, which the static initializer
 * fills once, when the class loads, by calling NLS.initializeMessages with the bundle name. NLS
 * matches each field to the bundle key of the same name, so adding a message means adding both a
 * field here and a key in the bundle.
 */
package com.ti.common.project.core.internal;

import org.eclipse.osgi.util.NLS;

/**
 * Resource bundle externalized Strings.
 */
public class CommonProjectCoreMessages extends NLS {

    // ---------------------------------------------------------------------------------------------
    // CONSTANTS
    // ---------------------------------------------------------------------------------------------

    // The resource bundle from which the constants in this class are resolved
    private static final String BUNDLE_NAME = "com.ti.common.project.core.internal.messages"; //$NON-NLS-1$

    // ---------------------------------------------------------------------------------------------
    // ATTRIBUTES
    // ---------------------------------------------------------------------------------------------

    // General messages
    public static String msg_error;
    /**
     * These fields must stay public, static and non-final, because NLS assigns them by reflection;
     * a final field could not be filled from the bundle.
     */
    public static String msg_warning;
    public static String msg_note;
    public static String reason_seeDetailsBelow;

    // Enum translations
    public static String outputType_executable;
    /**
     * Renaming any of these fields means renaming its bundle key too, or the field no longer
     * receives its translated label.
     */
    public static String outputType_staticLibrary;
    public static String outputType_default;
    public static String buildConsoleVerbosityPolicy_verbose;
    public static String buildConsoleVerbosityPolicy_normal;
    public static String buildConsoleVerbosityPolicy_quiet;
    public static String buildConsoleVerbosityPolicy_superQuiet;

    // Configuration reference messages
    public static String configurationReference_active;
    public static String configurationReference_unresolved;

    // Project lifecycle messages
    public static String projectStateMonitor_msg_importFailed;
    /**
     * A field can only be read once the class is initialized, so by then the static block has
     * already assigned every field from the bundle.
     */
    public static String implicitLegacyProjectMigrator_jobName;
    public static String commandLineGenerator_flags;
    public static String commandLineGenerator_flagsContinued;

    // ProjectService messages
    public static String aProjectService_msg_fileNotFound;
    public static String aProjectService_msg_resourceExists;
    public static String aProjectService_msg_variableExists;
    public static String aProjectService_msg_badVariableName;
    public static String aProjectService_msg_badVariableValue;

    // ---------------------------------------------------------------------------------------------
    // LIFECYCLE
    // ---------------------------------------------------------------------------------------------

    static {
        // Initialize message constant attributes
        NLS.initializeMessages(BUNDLE_NAME, CommonProjectCoreMessages.class);
    }
}
