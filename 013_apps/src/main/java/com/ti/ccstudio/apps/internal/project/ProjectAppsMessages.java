/*
 * Holds the localized text for the project command-line applications as public static String
 * fields. NLS.initializeMessages fills these fields by matching each field name to a key in this
 * package's messages bundle. After loading, the static initializer strips one pair of surrounding
 * double quotes from the three tok_ values, so a quoted value keeps any spaces inside its quotes.
 */
package com.ti.ccstudio.apps.internal.project;

import org.eclipse.osgi.util.NLS;

public class ProjectAppsMessages extends NLS {
	/**
	 * Resolves to messages.properties and its locale variants in this package; renaming a field
	 * here requires renaming its key there.
	 */
	private static final String BUNDLE_NAME = "com.ti.ccstudio.apps.internal.project." + "messages"; //$NON-NLS-1$
	
    private static final String QUOTE = "\"";
    
    
    /**
     * Shared option descriptions: both the folder import and the legacy import list these for
     * their common options.
     */
    public static String arg_definePathVariable;
    public static String arg_copyIntoWorkspace;
    public static String arg_overwrite;
	public static String arg_deprecated;

    
	public static String msg_resourceExists;
	public static String msg_fileExists;
	public static String lbl_tool;
	public static String lbl_deviceFamily;
	/**
	 * The tok_ values are unquoted after loading, unlike every other field here.
	 */
	public static String tok_string;
	
	public static String tok_bool;
	public static String tok_enum;
	
	public static String create_arg_projectSpec;
	public static String create_arg_name;
	public static String create_arg_location;
	public static String create_arg_outputType;
	public static String create_arg_device;
	public static String create_arg_endianness;
	public static String create_arg_cgtVersion;
	public static String create_arg_outputFormat;
	public static String create_arg_cmd;
	public static String create_arg_rts;
	public static String create_arg_configurations;
	public static String create_arg_defaultConfiguration;
	public static String create_arg_references;
	public static String create_arg_artifactName;
	public static String create_arg_artifactExtension;
	public static String create_arg_listBuildOptions;
	public static String create_arg_setCompilerOptions;
	public static String create_arg_setLinkerOptions;
	public static String create_arg_setPreBuildStep;
	public static String create_arg_setPostBuildStep;
	public static String create_arg_copyFile;
	public static String create_arg_linkFile;
	public static String create_arg_definePathVariable;
	public static String create_arg_defineBuildVariable;
	public static String create_arg_autoGenerateMakefiles;
	public static String create_arg_buildLocation;
	public static String create_arg_buildCommand;
	public static String create_arg_buildCommandFlags;
	public static String create_arg_buildTarget;
	public static String create_arg_cleanTarget;
	public static String create_arg_template;
	public static String create_arg_overwrite;
	public static String create_arg_kind;
	public static String create_arg_listBuildOptionIDs;
	public static String create_arg_setBuildOption;
	public static String create_arg_ignoreDefaultDeviceSettings;

	public static String create_msg_projectCreationStart;
	public static String create_msg_listBuildOptions_start;
	public static String create_msg_listBuildOptionIDs_start;
	
	public static String create_msg_badEndiannessType;
	public static String create_msg_badToolVersion;
	public static String create_msg_badTemplateId;
	public static String create_msg_badDevice;
	
	public static String stdcreate_msg_deprecated;
	public static String stdcreate_arg_buildLocation;
	public static String stdcreate_arg_buildCommand;
	public static String stdcreate_arg_buildCommandFlags;
	public static String stdcreate_arg_makefileName;
	public static String stdcreate_arg_buildTarget;
	public static String stdcreate_arg_cleanTarget;
	public static String stdcreate_arg_copyFile;
	public static String stdcreate_arg_linkFile;
	public static String stdcreate_arg_definePathVariable;
	
	/**
	 * Used by the folder import app for its location option, its start banner and its
	 * invalid-location error.
	 */
	public static String import_arg_location;
	public static String import_msg_starting;
	public static String import_msg_badLocation;

	/**
	 * Used by the legacy .pjt import app; the createSubdirectory text is bound with the
	 * copy-into-workspace option name.
	 */
	public static String legacyImport_arg_pjtFile;
	public static String legacyImport_arg_commonRoot;
	public static String legacyImport_arg_createSubdirectory;
	public static String legacyImport_msg_starting;

	public static String build_arg_configuration;
	public static String build_arg_projects;
	public static String build_arg_workspace;
	public static String build_arg_buildType;
	public static String build_arg_autoOpen;

	public static String build_msg_starting;
	public static String build_msg_preprocessing;
	public static String build_msg_building;
	public static String build_msg_done;
	public static String build_msg_projectNotFound;
	
	public static String build_note_projectNotFound;
	
	static {
		 // initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, ProjectAppsMessages.class);
		// Must follow initializeMessages, which is what assigns these fields; unquote passes null
		// through unchanged.
		tok_string = unquote(tok_string);
		tok_bool = unquote(tok_bool);
		tok_enum = unquote(tok_enum);
	}

	/**
	 * Trims first, then removes quotes only when both ends carry one, so  "a b"  with outer spaces
	 * becomes a b, while "a b with no closing quote only loses its outer spaces.
	 */
	private static String unquote(String s) {
		if (s == null) 
			return null;
		s = s.trim();
		
		if (s.startsWith(QUOTE) && s.endsWith(QUOTE)) {
			s = s.substring(1,  s.length() - 1);
		}
		return s;
	}

}
