/*
 * Holds the localized strings of the common project UI: NLS.initializeMessages, run once when the
 * class loads, sets each public static String field from the key of the same name in the messages
 * properties bundle. A field must keep its name in step with a key in that bundle, or it does not
 * get the translated text.
 */
package com.ti.common.project.ui.internal;

import org.eclipse.osgi.util.NLS;

/**
 * The messages of the common project UI.
 */
public class CommonProjectUIMessages extends NLS
{
    /**
     * Base name of the bundle; the marker keeps the name itself out of translation.
     */
    private static final String BUNDLE_NAME = "com.ti.common.project.ui.internal.messages"; //$NON-NLS-1$

    /**
     * Texts of the configuration properties page and its selection dialogs.
     */
    public static String configurationPropertiesPage_error_savingGeneral;
    public static String configurationPropertiesPage_linkedObjectSelectionDialog_message;
    public static String configurationPropertiesPage_linkedObjectSelectionDialog_text;
    public static String configurationPropertiesPage_msp430Ipe_type;
    public static String configurationPropertiesPage_msp430Mpu_type;
    public static String configurationPropertiesPage_outputType;
    public static String configurationPropertiesPage_referencedBuildConfiguration;
    public static String configurationPropertiesPage_referencedProject;
    public static String configurationPropertiesPage_referencedProjectSelectionDialog_message;
    public static String configurationPropertiesPage_referencedProjectSelectionDialog_text;
    public static String configurationPropertiesPage_configuration;
    public static String projectTemplatesPage_description;
    public static String projectTemplatesPage_title;
    public static String summaryDialog_msg_projectBuild;
    public static String summaryDialog_msg_projectCreation;
    public static String summaryDialog_msg_projectImport;
    public static String summaryDialog_title;
    /**
     * Texts of the tools preference page, its buttons and its refresh job.
     */
    public static String toolsPreferencePage_addToDiscoveryPathDialog_message;
    public static String toolsPreferencePage_addToDiscoveryPathDialog_title;
    public static String toolsPreferencePage_description;
    public static String toolsPreferencePage_discoveredTools;
    public static String toolsPreferencePage_discoveryPath;
    public static String toolsPreferencePage_btnAdd;
    public static String toolsPreferencePage_btnRemove;
    public static String toolsPreferencePage_btnRefresh;
    public static String toolsPreferencePage_refreshJob;

    static {
        NLS.initializeMessages(BUNDLE_NAME, CommonProjectUIMessages.class);
    }

    /**
     * Only static fields are used, so the class is never instantiated.
     */
    private CommonProjectUIMessages()
    {
    }
}
