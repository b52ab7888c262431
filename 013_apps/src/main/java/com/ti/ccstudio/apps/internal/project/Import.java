/*
 * Imports an existing project folder, one holding a .project file, into the workspace as a
 * headless command-line application. processArguments turns the options into a
 * ProjectImporter.ProjectImportCommand plus an overwrite flag. validateArguments checks the folder
 * and, with overwrite set, clears a same-named workspace project and an existing copy destination.
 * doRun hands the command to ProjectImporter.INSTANCE, and getReturnCode then checks that the
 * project exists. The cmd and overwrite fields are assigned only in processArguments, so the other
 * overrides here depend on it having run first.
 */
package com.ti.ccstudio.apps.internal.project;

import com.ti.ccstudio.apps.internal.BaseHeadlessApp;
import com.ti.ccstudio.project.core.services.ProjectImporter;

import java.io.File;
import java.text.MessageFormat;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.osgi.util.NLS;

public class Import extends BaseHeadlessApp {
	public static final String APP_ID = "com.ti.ccstudio.apps.projectImport";
	
	// Application arguments
	private static final String ARG__LOCATION = "-ccs.location";
	private static final String ARG__DEFINE_PATH_VARIABLE = "-ccs.definePathVariable";
	private static final String ARG__COPY_INTO_WORKSPACE = "-ccs.copyIntoWorkspace";
	private static final String ARG__OVERWRITE = "-ccs.overwrite";

	// Arguments for usage printing
	private static final String ARG_USAGE = MessageFormat.format("{0} <path> [<options>]", ARG__LOCATION); 
	/**
	 * Each option takes three entries: its syntax, its tab-indented description, and a lone tab as
	 * a blank separator; the last option omits the separator.
	 */
	private static final String[] ARG_LISTING = {

		// Required plus optional arguments 
		ARG__LOCATION + " <path>",
		"\t" + ProjectAppsMessages.import_arg_location,      
		"\t",

		ARG__DEFINE_PATH_VARIABLE + " <name> <value> [@scope (global|project)]",
		"\t" + ProjectAppsMessages.arg_definePathVariable,      
		"\t",
		
		ARG__COPY_INTO_WORKSPACE,
		"\t" + ProjectAppsMessages.arg_copyIntoWorkspace,      
		"\t",

		ARG__OVERWRITE,
		"\t" + ProjectAppsMessages.arg_overwrite,      
	};
	
	
	// Data members
	private ProjectImporter.ProjectImportCommand cmd; 
	/**
	 * Kept on the application rather than on the command, and read only by validateArguments.
	 */
	private boolean overwrite;
	
	/**
	 * Construct the application.
	 */
	public Import() {
		super(true, ARG__LOCATION);
	}

	@Override
	protected void start() {
		printLine();
		printLine(
			"--------------------------------------------------------------------------------");		
		printLine(
			NLS.bind(ProjectAppsMessages.import_msg_starting, cmd.location));
		printLine();		
	}


	@Override
	protected void doRun() throws CoreException {
		ProjectImporter.INSTANCE.importProject(cmd, new CommonHeadlessServiceCallback());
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
		IPath location = getPathArg(ARG__LOCATION, false);
		if (location == null) {
			return false;
		}
		
		// A relative path is resolved against the working directory, so myProj given from
		// /home/u/work becomes /home/u/work/myProj; if user.dir is not set, the path stays
		// relative.
		if (!location.isAbsolute()) {
			String userDir = System.getProperty("user.dir");
			if (userDir != null) {
				location = Path.fromOSString(userDir).append(location);
			}
		}
		
		this.cmd = new ProjectImporter.ProjectImportCommand(location);

		cmd.copyIntoWorkspace = getFlagArg(ARG__COPY_INTO_WORKSPACE);
		
		// Each -ccs.definePathVariable occurrence reaches the callback as a name, a value and
		// whether project scope was chosen, and is recorded on the command.
		processPathVariableArgument(getAnnotatedListArg(ARG__DEFINE_PATH_VARIABLE), 
			new IPathVariableArgumentProcessor() {
				@Override
				public void process(String name, String value, boolean isProjectScope) {
					cmd.definePathVariable(name, value, isProjectScope);
				}
			}
		);
		
		this.overwrite = getFlagArg(ARG__OVERWRITE);
		
		return true;
	}

	@Override
	protected boolean validateArguments() throws CoreException {
		if (!isValidProject(cmd.location)) {
			printError(
				NLS.bind(ProjectAppsMessages.import_msg_badLocation, cmd.location)) ;
			return false;
		}
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		// The description supplies the project's declared name, which can differ from the folder
		// name; a malformed .project file propagates a CoreException.
		IProjectDescription pd = workspace.loadProjectDescription(cmd.location.append(".project"));
		
		/* If we are overwriting, remove an existing project of the same name from the
		 * workspace, leaving its contents on disk.
		 */
		IProject project = workspace.getRoot().getProject(pd.getName());
		// Only the workspace entry is removed, because NEVER_DELETE_PROJECT_CONTENT keeps the
		// files on disk; without overwrite, an existing project is left untouched.
		if (project.exists() && overwrite) {
			project.delete(IProject.NEVER_DELETE_PROJECT_CONTENT, null);
		}
		
		/* If we are going to be copying into the workspace, make sure the destination doesn't exist */
		if (cmd.copyIntoWorkspace && pd.getLocationURI() != null) {
			File projectFile = workspace.getRoot().getLocation().append(pd.getName()).toFile();
			if (projectFile.exists() && overwrite) {
				delete(projectFile);
			}
		}
		return true;
	}
	
	/**
	 * Only the top level is checked: the path must be a directory that directly contains a regular
	 * file named .project.
	 */
	private boolean isValidProject(IPath projectLocation) {
		File projectFile = projectLocation.toFile();
		if (!projectFile.isDirectory()) {
			return false;
		}
		for (File f : projectFile.listFiles()) {
			if (f.isFile() && ".project".equals(f.getName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Determines the return code by checking whether the imported project
	 * exists in the workspace.
	 */
	@Override
	protected int getReturnCode() {
		// Get a handle to the created project
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		try {
			// The name is read again from .project at the source location, so a missing or
			// unreadable file after the import also yields EXIT_ERROR.
			IProjectDescription pd = workspace.loadProjectDescription(cmd.location.append(".project"));
			
			IProject project = workspace.getRoot().getProject(pd.getName());
			if(project == null || !project.exists()) {
				return EXIT_ERROR;
			}
		} catch (CoreException e) {
			return EXIT_ERROR;
		}
		return EXIT_OK;
	}

}
