/*
 * Loads the localized strings used by the utility headless apps into public static fields when the
 * class is first initialized, then strips one pair of surrounding double quotes from most tok_
 * fields. NLS.initializeMessages fills each field whose name matches a key in the bundle, so the
 * unquote pass has to run after it. Callers read the fields directly; for example,
 * CreateTargetConfiguration passes them to NLS.bind or prefixes them with a tab in its argument
 * listing.
 */
package com.ti.ccstudio.apps.internal.util;

import org.eclipse.osgi.util.NLS;

public class UtilAppsMessages extends NLS
{
    /**
     * Base name of the properties bundle that NLS.initializeMessages reads; each public static
     * String field is filled from the key with the same name.
     */
    private static final String BUNDLE_NAME = "com.ti.ccstudio.apps.internal.util.messages"; //$NON-NLS-1$

    /**
     * Marker that unquote looks for at both ends of a trimmed value.
     */
    private static final String QUOTE = "\""; //$NON-NLS-1$

    public static String createTargetConfiguration_arg_device;

    public static String createTargetConfiguration_arg_connection;

    public static String createTargetConfiguration_arg_saveAs;

    /**
     * Bound by CreateTargetConfiguration with three values, in this order: the device name, the
     * device Id and the device setup file name.
     */
    public static String createTargetConfiguration_msg_device;

    /**
     * Bound with the connection name, then the connection setup file name.
     */
    public static String createTargetConfiguration_msg_connection;

    public static String createTargetConfiguration_msg_creatingFile;

    /**
     * Bound with the raw -ccs.device argument, because no device was found for it.
     */
    public static String createTargetConfiguration_msg_deviceNotFound;

    public static String createTargetConfiguration_msg_deviceNotValid;

    public static String createTargetConfiguration_msg_connectionNotFound;

    public static String createTargetConfiguration_msg_connectionMustBeSupplied;

    public static String createTargetConfiguration_msg_fileExists;

    public static String arg_product;

    public static String arg_preferences;

    public static String arg_devices;

    public static String arg_devicesGroupByFamily;

    public static String arg_devicesFilterByFamily;

    public static String arg_devicesFilterByVariant;

    public static String arg_devicesFilterByDeviceId;

    public static String arg_devicesShowBasicDetails;

    public static String arg_deviceDetails;

    public static String arg_projects;

    public static String arg_projectsShowBuildOptions;

    public static String arg_validArguments;

    public static String msg_projectClosed;

    public static String msg_projectNotFound;

    public static String lbl_productLocation;

    public static String lbl_codeGenerationTools;

    public static String lbl_resourcePathVariables;

    public static String lbl_globalBuildVariables;

    public static String lbl_project;

    public static String lbl_configuration;

    public static String lbl_references;

    public static String lbl_settings;

    public static String lbl_resources;

    public static String tok_buildArtifact;

    public static String tok_outputType;

    public static String tok_device;

    public static String tok_variant;

    public static String tok_endianness;

    public static String tok_toolVersion;

    public static String tok_outputFormat;

    public static String tok_cmdFile;

    public static String tok_rtsLibrary;

    public static String tok_references;

    public static String tok_preBuildStep;

    public static String tok_postBuildStep;

    public static String tok_buildVariables;

    public static String tok_buildSettings;

    public static String tok_command;

    public static String tok_pattern;

    public static String tok_flags;

    public static String tok_stringType;

    public static String tok_fileType;

    public static String tok_dirType;

    /**
     * Unlike the tok_ fields above it, tok_none and tok_unresolved are not passed to unquote, so
     * they keep any surrounding quotes from the bundle.
     */
    public static String tok_none;
    
    public static String tok_unresolved;

    static
    {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, UtilAppsMessages.class);

        // Runs only after initializeMessages has filled the fields; before that call they are all
        // null.
        tok_buildArtifact = unquote(tok_buildArtifact);
        tok_outputType = unquote(tok_outputType);
        tok_device = unquote(tok_device);
        tok_variant = unquote(tok_variant);
        tok_endianness = unquote(tok_endianness);
        tok_toolVersion = unquote(tok_toolVersion);
        tok_outputFormat = unquote(tok_outputFormat);
        tok_cmdFile = unquote(tok_cmdFile);
        tok_rtsLibrary = unquote(tok_rtsLibrary);
        tok_references = unquote(tok_references);
        tok_preBuildStep = unquote(tok_preBuildStep);
        tok_postBuildStep = unquote(tok_postBuildStep);
        tok_buildVariables = unquote(tok_buildVariables);
        tok_buildSettings = unquote(tok_buildSettings);
        tok_command = unquote(tok_command);
        tok_pattern = unquote(tok_pattern);
        tok_flags = unquote(tok_flags);
        tok_stringType = unquote(tok_stringType);
        tok_fileType = unquote(tok_fileType);
        tok_dirType = unquote(tok_dirType);
    }

    /**
     * Trims whitespace, then drops the first and last characters only when both are quotes, so "
     * \"Device\" " becomes "Device", while "Device\"" keeps its quote. A null value is returned
     * unchanged.
     */
    private static String unquote(String s)
    {
        if(s == null)
        {
            return null;
        }

        s = s.trim();
        if(s.startsWith(QUOTE) && s.endsWith(QUOTE))
        {
            s = s.substring(1, s.length() - 1);
        }
        return s;
    }
}
