/*
 * Holds the user-visible texts of the project UI as public static String fields that are filled
 * from a properties bundle when the class is first loaded. The static initializer at the end
 * passes BUNDLE_NAME and this class to NLS.initializeMessages, which reads the bundle and gives
 * each field the value whose key equals the field's name. Callers read the fields directly, so no
 * lookup happens when a text is displayed. The bundle is loaded once per class load, and nothing
 * here reloads it later.
 */
package com.ti.ccstudio.project.ui.internal;

import org.eclipse.osgi.util.NLS;

/**
 * Extending NLS gives access to its static initializeMessages helper; the class is a holder for
 * the fields that NLS fills by reflection, and no instance is needed to read them.
 */
public class ProjectUIMessages extends NLS {

    /**
     * Base name of the properties bundle: NLS replaces the dots with slashes and appends
     * .properties, first trying suffixes built from the default locale, so under de_DE it looks
     * for messages_de_DE.properties, then messages_de.properties, then messages.properties.
     * Changing this string without moving the file leaves every field below with NLS's
     * missing-message text.
     */
    private static final String BUNDLE_NAME = "com.ti.ccstudio.project.ui.internal.messages"; //$NON-NLS-1$

    /**
     * NLS assigns only fields that are public, static and not final; a final field here would be
     * skipped and keep its initial value, so every entry below needs this exact set of modifiers.
     */
    public static String entry_none;

    public static String entry_automatic;

    /**
     * The field name is the key looked up in the bundle, matched exactly and case-sensitively, so
     * this field takes the value of key MessageBox_errorTitle. A field with no matching key gets a
     * placeholder of the form NLS missing message: key in: bundle, and a warning is logged instead
     * of an exception being thrown.
     */
    public static String MessageBox_errorTitle;

    public static String MessageBox_warningTitle;

    public static String MessageBox_doNotShowAgain;

    /**
     * Field order has no effect because NLS works per field name; a new entry can go anywhere in
     * the class as long as the properties file gains a key with the same name.
     */
    public static String newCCSProjectWizard_title;

    public static String projectSettingsPage_title;

    public static String projectSettingsPage_description;

    public static String projectSettingsPage_projectName;

    public static String projectSettingsPage_useDefaultLocation;

    public static String projectSettingsPage_location;

    public static String projectSettingsPage_dlgTitle_selectLocation;

    public static String projectSettingsPage_projectTemplates;

    public static String projectSettingsPage_error_noProjectName;

    public static String projectSettingsPage_error_invalidProjectName;

    public static String projectSettingsPage_error_projectExists;

    public static String projectSettingsPage_error_noLocation;

    public static String projectSettingsPage_error_invalidLocation;

    public static String projectSettingsPage_error_fileExists;

    public static String importLegacyProjectWizard_title;

    public static String importLegacyProjectWizard_error;

    public static String importLegacyProjectWizard_exception;

    public static String legacyProjectSelectionPage_title;

    public static String legacyProjectSelectionPage_message;

    public static String legacyProjectSelectionPage_selectFile;

    public static String legacyProjectSelectionPage_selectSearchDir;

    public static String legacyProjectSelectionPage_discoveredProjects;

    public static String legacyProjectSelectionPage_copyIntoWorkspace;

    public static String legacyProjectSelectionPage_keepLocation;

    public static String legacyProjectSelectionPage_createSubfolder;

    public static String legacyProjectSelectionPage_msg_badFile;

    public static String legacyProjectSelectionPage_msg_badFilePath;

    public static String legacyProjectSelectionPage_msg_badDir;

    public static String legacyProjectSelectionPage_msg_badDirPath;

    public static String legacyProjectSelectionPage_msg_locationCollision;

    public static String legacyProjectSelectionPage_task_searching;

    public static String legacyProjectSelectionPage_task_checking;

    public static String codegenToolsSelectionPage_title;

    public static String codegenToolsSelectionPage_message;

    public static String codegenToolsSelectionPage_col_project;

    public static String codegenToolsSelectionPage_col_deviceFamily;

    public static String codegenToolsSelectionPage_col_toolVersion;

    public static String codegenToolsSelectionPage_applyToAll;

    public static String advancedOptionsPage_title;

    public static String advancedOptionsPage_message;

    public static String advancedOptionsPage_commonRoot;

    public static String advancedOptionsPage_commonRoot_note;

    public static String advancedOptionsPage_commonRoot_use;

    public static String advancedOptionsPage_commonRoot_variableName;

    public static String advancedOptionsPage_commonRoot_path;

    public static String advancedOptionsPage_commonRoot_browseDlgTitle;

    public static String advancedOptionsPage_msg_badCommonRoot;

    public static String importMacrosWizard_title;

    public static String macrosFileSelectionPage_title;

    public static String macrosFileSelectionPage_message;

    public static String macrosFileSelectionPage_macrosFile;

    public static String macrosFileSelectionPage_overwrite;

    public static String macrosFileSelectionPage_msg_fileNotFound;

    public static String wizardProjectsImportPage_dlgInitializingMacros_title;

    public static String wizardProjectsImportPage_dlgInitializingMacros_message;

    public static String wizardProjectsImportPage_lbl_project;

    public static String applyProjectTemplateWizard_title;

    public static String resourceExplorerProjectDelegate_title_importingExample;

    public static String resourceExplorerProjectDelegate_msg_projectAlreadyImported;

    public static String generalProjectImportWizardValidator_msg;

    public static String generalSettingsPage_title;

    public static String generalSettingsPage_link;

    public static String buildSettingsPage_title;

    /**
     * The show and hide texts are separate keys, so a translation must supply both; a key missing
     * from a locale file falls back to a less specific file such as messages.properties, and only
     * if no file has it does the field get the placeholder text.
     */
    public static String dynamicPropertiesPageManager_showAdvancedSettings;

    public static String dynamicPropertiesPageManager_hideAdvancedSettings;

    public static String toolSettingsViewer_flagSummary;

    public static String toolSettingsViewer_addFlagsButton;

    /**
     * Key matching is case-sensitive, so the capital T here must also appear in the properties
     * key; a key spelled toolSettingsViewer_addFlagsDialog_title would not match this field.
     */
    public static String toolSettingsViewer_addFlagsDialog_Title;

    public static String upgradeCodegenToolVersionDialog_title;

    public static String upgradeCodegenToolVersionDialog_projectType;

    public static String upgradeCodegenToolVersionDialog_codegenTools;

    public static String upgradeCodegenToolVersionDialog_allowDowngrade;

    public static String upgradeCodegenToolVersionDialog_applyToActive;

    public static String upgradeCodegenToolVersionDialog_applyToAll;

    public static String upgradeCodegenToolVersionDialog_task_saving;

    public static String configurationPropertiesPageContribution_device;

    public static String configurationPropertiesPageContribution_family;

    public static String configurationPropertiesPageContribution_variant;

    public static String configurationPropertiesPageContribution_connection;

    public static String configurationPropertiesPageContribution_verifyButton;

    public static String configurationPropertiesPageContribution_identifyButton;

    public static String configurationPropertiesPageContribution_connection_note;

    public static String configurationPropertiesPageContribution_connection_default_label;

    public static String configurationPropertiesPageContribution_autoGenerateTargetConfiguration;

    public static String configurationPropertiesPageContribution_autoGenerateTargetConfiguration_tooltip;

    public static String configurationPropertiesPageContribution_advanced;

    public static String configurationPropertiesPageContribution_endianness;

    public static String configurationPropertiesPageContribution_codegenToolsVersion;

    public static String configurationPropertiesPageContribution_outputFormat;

    public static String configurationPropertiesPageContribution_outputFormat_coff;

    public static String configurationPropertiesPageContribution_outputFormat_elf;

    public static String configurationPropertiesPageContribution_cmd;

    public static String configurationPropertiesPageContribution_rts;

    public static String configurationPropertiesPageContribution_identifyConnectStatusTitle;

    public static String configurationPropertiesPageContribution_verifyConnectStatusTitle;

    public static String configurationPropertiesPageContribution_connectStatusFinishButton;

    /**
     * Two numbered keys rather than one text, and each is looked up and translated on its own; how
     * they are combined is decided by the code that reads them.
     */
    public static String configurationPropertiesPageContribution_connectStatusMessage1;

    public static String configurationPropertiesPageContribution_connectStatusMessage2;

    public static String configurationPropertiesPageContribution_createCcxmlFailed;

    public static String configurationPropertiesPageContribution_verifyConnectionStart;

    public static String configurationPropertiesPageContribution_verifyConnectionExecuteCommand;

    public static String configurationPropertiesPageContribution_verifyConnectionResult;

    public static String configurationPropertiesPageContribution_verifyConnectionEnd;

    public static String configurationPropertiesPageContribution_dlgTitle_selectCmd;

    public static String configurationPropertiesPageContribution_dlgTitle_selectRts;

    public static String configurationPropertiesPageContribution_error_noDevices;

    public static String configurationPropertiesPageContribution_msg_deviceNotRecognized;

    public static String configurationPropertiesPageContribution_error_noCodegenTools;

    public static String configurationPropertiesPageContribution_error_incompatibleCodegenTool;

    public static String configurationPropertiesPageContribution_error_projectNameCollision;

    public static String configurationPropertiesPageContribution_msg_defaultToolChainNotAvailable;

    public static String coreSettingsSelector_msg_unsupportedToolChain;

    public static String coreSettingsSelector_msg_incompatibleToolChain;

    public static String coreSettingsSelector_msg_effectiveCompilerDiffers;

    public static String coreSettingsSelector_msg_compilerNotInstalled;

    public static String detailedCodegenToolsSelectionDialog_title;

    public static String detailedCodegenToolsSelectionDialog_description;

    public static String detailedCodegenToolsSelectionDialog_projectName;

    public static String detailedCodegenToolsSelectionDialog_deviceFamily;

    public static String detailedCodegenToolsSelectionDialog_codegenTools;

    public static String detailedCodegenToolsSelectionDialog_selectTool;

    public static String detailedCodegenToolsSelectionDialog_browseToTool;

    public static String detailedCodegenToolsSelectionDialog_error_noToolSelected;

    /**
     * Every field is a plain public static, so assigning one at runtime would change that text for
     * every later reader in the application; treat them as read-only after loading.
     */
    public static String projectStateListener_msg_buildCancelled;

    public static String targetSelector_target;

    public static String slaveProjectSelector_create;

    public static String addFilesToProjectAction_dlgTitle;

    public static String addFilesToProjectAction_error;

    public static String linkFilesToProjectAction_dlgTitle;

    public static String linkFilesToProjectAction_error;

    public static String buildFileAction_jobName;

    public static String buildFileAction_task_rebuildingFile;

    public static String cleanFileAction_jobName;

    public static String cleanFileAction_task_cleaningFile;

    public static String cleanFileAction_console_cleaningFile;

    public static String cleanFileAction_console_done;

    public static String deviceOptionsPropertiesPageContribution_deviceOptions;

    public static String linkOrderTab_generatedCMDFiles;

    /**
     * The leading capital X is part of the key, so the properties file must spell it the same way
     * for this field to be filled.
     */
    public static String XBuildStepsTab_custom_build_params_error;

    public static String buildPreferencePage_consoleVerbosity;

    public static String buildPreferencePage_announceLaunchAndCompletion;

    public static String buildPreferencePage_announceLaunch;

    public static String buildPreferencePage_echoCommand;

    public static String buildPreferencePage_appendFlag;

    public static String buildPreferencePageContribution_deviceFamily;

    public static String buildPreferencePageContribution_codegenToolsVersion;

    public static String msp430_MemoryAccess_fileNotFound;

    public static String msp430_MemoryAccess_Title;

    /**
     * The _ipe and _mpu variants below are distinct keys, one per suffix; nothing derives one from
     * the other, so each needs its own entry in the properties file and in every translation.
     */
    public static String msp430_MemoryAccess_enable_button_ipe;

    public static String msp430_MemoryAccess_enable_button_mpu;

    public static String msp430_MemoryAccess_useLinkerCmdFile_button_ipe;

    public static String msp430_MemoryAccess_useLinkerCmdFile_button_mpu;

    public static String msp430_MemoryAccess_useLinkerCmdFile_button_tooltip_ipe;

    public static String msp430_MemoryAccess_useLinkerCmdFile_button_tooltip_mpu;

    public static String msp430_MemoryAccess_assert_puc_tooltip_ipe;

    public static String msp430_MemoryAccess_assert_puc_tooltip_mpu;

    public static String msp430_MemoryAccess_read_access_tooltip_mpu;

    public static String msp430_MemoryAccess_write_access_tooltip_mpu;

    public static String msp430_MemoryAccess_exec_access_tooltip_mpu;

    public static String msp430_MemoryAccess_begin_address_tooltip_ipe;

    public static String msp430_MemoryAccess_begin_address_tooltip_mpu;

    public static String msp430_MemoryAccess_end_address_tooltip_ipe;

    public static String msp430_MemoryAccess_end_address_tooltip_mpu;

    public static String msp430_MemoryAccess_segment_size_desc_ipe;

    public static String msp430_MemoryAccess_manualConfig_button;

    public static String msp430_MemoryAccess_lockConfig_button;

    public static String msp430_MemoryAccess_nmi_button;

    public static String msp430_MemoryAccess_error_invalidRange;

    public static String ruleListOptionEditor_label;

    public static String ruleListOptionEditor_group_all;

    public static String ruleListOptionEditor_btn_none;

    /**
     * The static initializer sits after all these declarations and runs last, so a static
     * initializer placed above it that read a field would see null; code outside this class sees
     * the loaded values once class initialization has finished.
     */
    public static String ruleListOptionEditor_btn_all;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, ProjectUIMessages.class);
    }
}
