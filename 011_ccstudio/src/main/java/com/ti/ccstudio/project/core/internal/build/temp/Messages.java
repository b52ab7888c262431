/*
 * Exposes localized build message strings as static fields that NLS fills in when the class is
 * loaded.
 */
package com.ti.ccstudio.project.core.internal.build.temp;

import org.eclipse.osgi.util.NLS;

/**
 * Build utility messages
 *
 */
class Messages extends NLS {

	static {
		// initializeMessages uses the class name as the bundle name and gives each public static
		// String field the value whose key equals the field's name. Renaming a field therefore
		// requires renaming its key in the bundle to match.
		initializeMessages(Messages.class.getName(), Messages.class);
	}

	// CHECKSTYLE:OFF

	public static String MakefileGenerator_message_finish_build;
	public static String MakefileGenerator_message_finish_file;
	public static String MakefileGenerator_message_finish_clean;
	public static String MakefileGenerator_message_start_build;
	public static String MakefileGenerator_message_start_file;
	public static String MakefileGenerator_message_start_dependency;
	public static String MakefileGenerator_message_no_target;

	public static String GnuMakefileGenerator_message_postproc_dep_file;
	public static String MakefileGenerator_message_calc_delta;
	public static String MakefileGenerator_message_finding_sources;
	public static String  MakefileGenerator_warning_no_source;

	public static String MakefileGenerator_message_gen_source_makefile;

	public static String MakefileGenerator_comment_header;
	public static String MakefileGenerator_comment_module_list;
	public static String MakefileGenerator_comment_module_variables;
	public static String MakefileGenerator_comment_build_rule;
	public static String MakefileGenerator_comment_build_toprules;
	public static String MakefileGenerator_comment_build_alltarget;
	public static String MakefileGenerator_comment_build_mainbuildtarget;
	public static String MakefileGenerator_comment_build_toptargets;
	public static String MakefileGenerator_comment_source_list;

	public static String MakefileGenerator_message_adding_source_folder;
	public static String MakefileGenerator_error_no_nameprovider;

}
