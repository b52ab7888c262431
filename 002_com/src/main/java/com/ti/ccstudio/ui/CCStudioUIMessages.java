/*
 * Holds the plugin's user-visible strings as public static fields, which Eclipse NLS fills in from
 * an externalized properties bundle. The static initializer runs when the class is first loaded,
 * so a caller just reads a field such as CCStudio_appName and gets the localized text. Each field
 * name is also its lookup key, and no method has to be called before use.
 */
package com.ti.ccstudio.ui;

import org.eclipse.osgi.util.NLS;

/**
 * This class provides the localized strings used for the UI plugin.
 */
public class CCStudioUIMessages {

    /**
     * Field names must match keys in the properties bundle exactly, and fields must stay public,
     * static and non-final, because NLS assigns them by reflection. A renamed field whose key was
     * not renamed is left holding a missing-message placeholder instead of failing at compile
     * time.
     */
    public static String        CCStudio_appName;
    public static String        TrayManager_action_showInactiveWindowMessages;
    public static String        TrayManager_action_terminateAllAndExit;
    public static String        TrayManager_action_showJVMHeapWarning;
    public static String        JVM_heap_title;
    public static String        JVM_heap_message;
    public static String        Support_activity_button_archive_logs;
    public static String        Support_activity_button_properties;
    public static String        Support_activity_button_clear;
    public static String        Support_activity_button_view;
    public static String        Support_activity_log_browse_dialog_title;
    public static String        Support_activity_button_browse;
    public static String        Support_activity_button_email;
    public static String        Support_activity_list_label_activity;
    public static String        Support_activity_list_label_locaiton;
    public static String        Support_activity_list_label_enabled;
    public static String        Support_activity_job_email_title;
    public static String        Support_activity_job_zip;
    public static String        Support_activity_job_email;
    public static String        Support_activity_job_search_logs;
    public static String        Support_activity_job_archive_title;
    public static String        Support_activity_email_log_message;
    public static String        Support_activity_dump_file_dir_label;
    public static String        Support_activity_email_ds_dump_subject;
    public static String        Support_activity_email_ds_dump_message;
    public static String        Support_activity_cache_dir_label;
    public static String        Support_activity_enable_ds_log;
    public static String        Support_activity_log_label;
    public static String        Support_activity_label_eclipse;
    public static String        Support_activity_label_debug_server;
    public static String        Support_activity_label_debug_server_dump;
    public static String        Support_activity_label_cache_file;
    public static String        Support_activity_label_installation;
    public static String        Support_activity_forum_compiler_link;
    public static String        Support_activity_forum_compiler_desc;
    public static String        Support_activity_forum_ide_link;
    public static String        Support_activity_forum_ide_desc;
    /**
     * The Support_dialog_ entries and the Support_activity_ entries above are independent keys;
     * grouping them by prefix is only a naming convention, since NLS matches each field on its
     * own.
     */
    public static String        Support_dialog_title;
    public static String        Support_dialog_text;
    public static String        Support_dialog_sub_text;
    public static String        Support_dialog_error_no_default_browser;
    public static String        Support_dialog_forum_message;
    public static String        Support_dialog_error_dialog_title;
    public static String        Support_activity_confirm_delete_dialog_title;
    public static String        Support_activity_confirm_delete_dialog_message;
    public static String        Support_activity_properties_debug_server_dialog_title;
    public static String        Support_activity_archive_logs_dialog_title;


    // Initialize the externalized strings.
    static {
        // Passing the class's own fully qualified name as the bundle name makes NLS look in this
        // package for a properties file with that base name, using a locale-specific variant when
        // one exists. Because this runs during class initialization, every field is set before any
        // caller can read it.
        NLS.initializeMessages( CCStudioUIMessages.class.getName(),
                                CCStudioUIMessages.class );
    }
}
