/*
 * Imports a legacy .pjt project into the workspace as a headless command-line application.
 * processArguments fills a ProjectImporter.LegacyProjectImportCommand with the .pjt path, the
 * common root, the copy, subdirectory and overwrite flags, and any path variables. doRun passes
 * the command to ProjectImporter.INSTANCE.importLegacyProject, and getReturnCode afterwards checks
 * that the named project exists. Unlike the folder import, overwrite travels inside the command,
 * and this class does no workspace cleanup of its own.
 */
package com.ti.ccstudio.apps.internal.project;

import com.ti.ccstudio.apps.internal.BaseHeadlessApp;
import com.ti.ccstudio.project.core.internal.legacy.PJTFileParser;
import com.ti.ccstudio.project.core.services.ProjectImporter;

import java.text.MessageFormat;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.osgi.util.NLS;

public class LegacyImport extends BaseHeadlessApp {
	public static final String APP_ID = "com.ti.ccstudio.apps.legacyProjectImport";
	
	// Application arguments
	private static final String ARG__PJT_FILE = "-ccs.pjtFile";
	private static final String ARG__COMMON_ROOT = "-ccs.commonRoot";
	private static final String ARG__DEFINE_PATH_VARIABLE = "-ccs.definePathVariable";
	private static final String ARG__COPY_INTO_WORKSPACE = "-ccs.copyIntoWorkspace";
	private static final String ARG__CREATE_SUBDIRECTORY = "-ccs.createSubdirectory";
	private static final String ARG__OVERWRITE = "-ccs.overwrite";

	// Arguments for usage printing
	private static final String ARG_USAGE = MessageFormat.format("{0} <path> [<options>]", ARG__PJT_FILE); 
	/**
	 * The createSubdirectory description has the -ccs.copyIntoWorkspace option name bound into its
	 * message text.
	 */
	private static final String[] ARG_LISTING = {

		// Required plus optional arguments 
		ARG__PJT_FILE + " <path>",
		"\t" + ProjectAppsMessages.legacyImport_arg_pjtFile,      
		"\t",

		ARG__COMMON_ROOT + " <pathVariableName> <path>",
		"\t" + ProjectAppsMessages.legacyImport_arg_commonRoot,      
		"\t",

		ARG__DEFINE_PATH_VARIABLE + " <name> <value> [@scope (global|project)]",
		"\t" + ProjectAppsMessages.arg_definePathVariable,      
		"\t",

		ARG__COPY_INTO_WORKSPACE,
		"\t" + ProjectAppsMessages.arg_copyIntoWorkspace,      
		"\t",

		ARG__CREATE_SUBDIRECTORY,
		"\t" + NLS.bind(ProjectAppsMessages.legacyImport_arg_createSubdirectory, ARG__COPY_INTO_WORKSPACE),      
		"\t",

		ARG__OVERWRITE,
		"\t" + ProjectAppsMessages.arg_overwrite,      
	};
	
	// Data members
	private ProjectImporter.LegacyProjectImportCommand cmd; 
	
	/**
	 * Construct the application.
	 */
	public LegacyImport() {
		super(true, ARG__PJT_FILE);
	}

	/**
	 * Reads cmd, so processArguments must have run first.
	 */
	@Override
	protected void start() {
		printLine();
		printLine(
			"--------------------------------------------------------------------------------");		
		printLine(
			NLS.bind(ProjectAppsMessages.legacyImport_msg_starting, cmd.pjtFile));
		printLine();		
	}


	@Override
	protected void doRun() throws CoreException {
		ProjectImporter.INSTANCE.importLegacyProject(cmd, new CommonHeadlessServiceCallback());
	}
	
	// Required override
	protected String getAppId() {
		return APP_ID;
	}

	// Required override
	protected String[] getArgUsage() {
		return new String[] { ARG_USAGE };
	}

	// Override
	protected String[] getArgListing() {
		return ARG_LISTING;
	}

	// Override
	protected boolean processArguments() {
		// The command is built and every option is read even when the path is missing; the null
		// check at the end then returns false.
		IPath pjtFile = getPathArg(ARG__PJT_FILE, false);
		
		this.cmd = new ProjectImporter.LegacyProjectImportCommand(pjtFile);

		// Per the usage listing, this option takes a path variable name followed by a path.
		cmd.commonRoot = getPathMapArg(ARG__COMMON_ROOT);
		cmd.copyIntoWorkspace = getFlagArg(ARG__COPY_INTO_WORKSPACE);
		cmd.createSubdirectory = getFlagArg(ARG__CREATE_SUBDIRECTORY);
		cmd.overwrite = getFlagArg(ARG__OVERWRITE);
		
		processPathVariableArgument(getAnnotatedListArg(ARG__DEFINE_PATH_VARIABLE), 
			new IPathVariableArgumentProcessor() {
				@Override
				public void process(String name, String value, boolean isProjectScope) {
					cmd.definePathVariable(name, value, isProjectScope);
				}
			}
		);
		
		if(pjtFile == null) {
			return false;
		}
		
		return true;
	}

	/**
	 * Determines the return code by checking whether the project named in the
	 * .pjt file exists in the workspace.
	 */
	@Override
	protected int getReturnCode() {
		// Only the project name is needed here, so the .pjt file is parsed partially; success
		// means a workspace project of that name exists after the import.
		PJTFileParser pjt = PJTFileParser.partialParse(cmd.pjtFile.toFile());
		
		IWorkspace ws = ResourcesPlugin.getWorkspace();
		IProject p = ws.getRoot().getProject(pjt.getProjectName());
		if(p == null || !p.exists()) {
			return EXIT_ERROR;
		} else {
			return EXIT_OK;
		}
	}

}
