/*
 * Holds the localized user-facing strings for the project core plugin, filled in by the Eclipse
 * NLS mechanism when the class is initialized. Each public static field receives the value of the
 * identically named key in the message bundle, so callers read a field directly instead of looking
 * a key up.
 */
package com.ti.ccstudio.project.core.internal;

import org.eclipse.osgi.util.NLS;

/**
 * Messages for the "com.ti.ccstudio.project.core" plugin.
 */
public class ProjectCoreMessages extends NLS
{
    /**
     * Base name of the properties bundle; NLS resolves it to messages.properties in this package
     * plus any locale-specific variants, so moving or renaming that file means updating this
     * constant.
     */
    private static final String BUNDLE_NAME = "com.ti.ccstudio.project.core.internal.messages"; //$NON-NLS-1$

    /**
     * Every field here must stay public, static and non-final so NLS can assign it reflectively;
     * renaming a field without renaming its key in the properties file leaves the field without
     * its text.
     */
    public static String legacyToolchainConverter_jobName;
    public static String legacyToolchainConverter_error;
    /**
     * Keys are grouped by a prefix naming a component, followed by a marker such as task, msg, xpt
     * or job; the marker is only part of the key name and has no effect on loading.
     */
    public static String projectAdviceManager_optionValue_default;
    public static String projectAdviceManager_optionValue_enabled;
    public static String projectAdviceManager_optionValue_disabled;
    public static String projectScannerInfoManager_task_refreshing;
    public static String projectScannerInfoManager_error_loadingSymbols;
    public static String buildModelLoader_msg_toolDefinitionMissing;
    public static String buildModelLoader_msg_toolDefinitionUnknown;
    public static String device_filter_none;
    public static String device_filter_generic;
    public static String device_unknownDeviceName;
    public static String deviceModelLoader_job_loading;
    public static String deviceModelLoader_task_loadingIndex;
    public static String deviceModelLoader_task_buildingIndex;
    public static String deviceModelLoader_task_loadingDevices;
    public static String configurationInitializer_msg_deviceNotRecognized;
    public static String configurationInitializer_msg_toolNotInstalled;
    /**
     * Several makefile generator keys come in pairs where one variant ends with _with_hyperlink;
     * each member of a pair is a separate key and needs its own entry in the bundle.
     */
    public static String makefileGenerator_location_properties;
    public static String makefileGenerator_location_project;
    public static String makefileGenerator_msg_versionNotSupported;
    public static String makefileGenerator_msg_versionNotSupported_with_hyperlink;
    public static String makefileGenerator_msg_versionNotInstalled;
    public static String makefileGenerator_msg_versionNotInstalled_with_hyperlink;
    public static String makefileGenerator_msg_deviceNotRecognized;
    public static String makefileGenerator_msg_deviceNotRecognized_with_hyperlink;
    public static String makefileGenerator_msg_danglingLinks;
    public static String makefileGenerator_msg_unresolvedReference;
    public static String makefileGenerator_msg_errorsInReferencedProject;
    public static String makefileGenerator_msg_referencedProjectNotFound;
    public static String makefileGenerator_msg_referencedProjectNotOpen;
    public static String makefileGenerator_msg_manualPreprocMode;
    public static String makefileGenerator_msg_inexistMacro;
    public static String legacyProjectImporter_task_migrating;
    public static String legacyProjectImporter_task_migratingProject;
    public static String legacyProjectImporter_task_migratingFile;
    public static String legacyProjectImporter_task_migratingBuildConfig;
    public static String legacyProjectImporter_xpt_dirInUse;
    public static String legacyProjectImporter_xpt_projectExists;
    public static String legacyProjectImporter_xpt_dirExists;
    public static String legacyProjectImporter_xpt_commonRootMismatch;
    public static String legacyProjectImporter_xpt_fileDeleteFailed;
    public static String legacyProjectImporter_msg_unknownDevice;
    public static String legacyProjectImporter_msg_unknownProjectType;
    public static String legacyProjectImporter_msg_buildConfigNameTaken;
    public static String legacyProjectImporter_msg_buildConfigNameMismatch;
    public static String legacyProjectImporter_msg_unresolvedProjectDependency;
    public static String legacyProjectImporter_msg_cgtResourceLinked;
    public static String legacyProjectImporter_msg_resourceNameMismatch;
    public static String legacyProjectImporter_msg_unresolvedFile;
    public static String legacyProjectImporter_msg_unresolvedTool;
    public static String legacyProjectImporter_msg_unrecognizedFile;
    public static String legacyProjectImporter_msg_unresolvedOption;
    public static String legacyProjectImporter_msg_installDirResourceLinked;
    /**
     * The _noCCS and _repeat suffixes mark separate keys beside the base key, so each variant
     * needs its own entry in the properties file.
     */
    public static String legacyProjectImporter_msg_installDirResourceLinked_noCCS;
    public static String legacyProjectImporter_msg_installDirResourceLinked_repeat;
    public static String legacyProjectImporter_msg_undefinedMacroResourceLinked;
    public static String legacyProjectImporter_msg_installDirMacroReferenced;
    public static String legacyProjectImporter_msg_installDirMacroReferenced_noCCS;
    public static String legacyProjectImporter_msg_installDirMacroReferenced_repeat;
    public static String legacyProjectImporter_msg_undefinedMacroReferenced;
    public static String projectBuilder_msg_badProject;
    public static String projectBuilder_msg_noBuildConfig;
    /**
     * Project creator keys of the form no... and bad... for the same item are distinct entries and
     * can carry different text.
     */
    public static String projectCreator_task_creatingProjects;
    public static String projectCreator_msg_defaultingTo;
    public static String projectCreator_msg_projectSpecNotFound;
    public static String projectCreator_msg_noOutputType;
    public static String projectCreator_msg_noEndianness;
    public static String projectCreator_msg_noToolVersion;
    public static String projectCreator_msg_noOutputFormat;
    public static String projectCreator_msg_noCmdFile;
    public static String projectCreator_msg_noRTSLibrary;
    public static String projectCreator_msg_badOutputType;
    public static String projectCreator_msg_badEndianness;
    public static String projectCreator_msg_noCGT;
    public static String projectCreator_msg_badCGT;
    public static String projectCreator_msg_noELFSupport;
    public static String projectCreator_msg_projectExists;
    public static String projectCreator_msg_fileExists;
    /**
     * Project importer keys share endings such as projectExists and fileExists with the creator
     * group, but they are distinct keys that can hold different text.
     */
    public static String projectImporter_task_importingProject;
    public static String projectImporter_task_creatingProject;
    public static String projectImporter_msg_projectExists;
    public static String projectImporter_msg_fileExists;
    public static String projectImporter_msg_referencedProjectNotFound;
    public static String projectImporter_msg_referencedProjectImportFailed;
    public static String projectImporter_msg_projectCopiedIntoWorkspace;
    public static String projectImporter_msg_fileNotPJT;
    public static String projectImporter_msg_unexpectedError;
    public static String projectImporter_msg_migrationFailed;
    public static String projectImporter_msg_metadataReadOnly;
    public static String projectImporter_msg_projectInvalid;
    public static String projectImporter_msg_toolDefinitionMissing;
    /**
     * Option-setting failures for a project, a file and a folder are three separate keys rather
     * than one shared text.
     */
    public static String projectModifier_task_modifyingProject;
    public static String projectModifier_msg_nullProject;
    public static String projectModifier_msg_nullDevice;
    public static String projectModifier_msg_optionSetFailed;
    public static String projectModifier_msg_fileOptionSetFailed;
    public static String projectModifier_msg_folderOptionSetFailed;
    public static String projectModifier_msg_unresolvedOption;
    public static String projectModifier_msg_unrecognizedOptionSetting;
    public static String projectModifier_msg_initializationErrorsLogged;
    public static String projectModifier_msg_badTemplateId;
    public static String projectSpecParser_templateName;
    public static String projectSpecParser_msg_noData;
    /**
     * A key added to the bundle also needs a matching field here, because NLS fills only fields
     * that exist.
     */
    public static String targetConfigFolder_readmeContent;

    /**
     * Runs once during class initialization, which happens on the first read of any field, so the
     * fields are populated before anyone reads them; without this call every field would stay
     * null.
     */
    static
    {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, ProjectCoreMessages.class);
    }
}
