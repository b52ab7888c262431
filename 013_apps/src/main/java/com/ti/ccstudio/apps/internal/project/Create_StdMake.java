/*
 * Headless application that creates a standard make project from command-line options.
 * processArguments fills a StandardMakeProjectCreationCommand with the name, locations, build
 * command and flags, targets, references, path variables, and files to copy or link.
 * validateArguments then looks for an existing resource or folder with that name and applies the
 * -ccs.overwrite policy. doRun passes the finished command to ProjectCreator. start reads
 * cmd.name, so it relies on processArguments having already created cmd; both the help text and
 * the start banner print a deprecation notice.
 */
package com.ti.ccstudio.apps.internal.project;

import com.ti.ccstudio.apps.internal.BaseHeadlessApp;
import com.ti.ccstudio.project.core.services.ProjectCreator;

import java.io.File;
import java.net.URI;
import java.text.MessageFormat;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.osgi.util.NLS;

/**
 * Application for creating standard make projects.
 */
public class Create_StdMake extends BaseHeadlessApp {
    public static final String APP_ID = "com.ti.ccstudio.apps.projectCreate_stdMake"; //$NON-NLS-1$
    
    private static final String ARG__NAME = "-ccs.name"; //$NON-NLS-1$
    private static final String ARG__LOCATION = "-ccs.location"; //$NON-NLS-1$
    private static final String ARG__BUILD_LOCATION = "-ccs.buildLocation"; //$NON-NLS-1$
    private static final String ARG__BUILD_COMMAND = "-ccs.buildCommand"; //$NON-NLS-1$
    private static final String ARG__BUILD_COMMAND_FLAGS = "-ccs.buildCommandFlags"; //$NON-NLS-1$
    private static final String ARG__MAKEFILE_NAME = "-ccs.makefileName"; //$NON-NLS-1$
    private static final String ARG__BUILD_TARGET = "-ccs.buildTarget"; //$NON-NLS-1$
    private static final String ARG__CLEAN_TARGET = "-ccs.cleanTarget"; //$NON-NLS-1$
    private static final String ARG__REFERENCES = "-ccs.references"; //$NON-NLS-1$
    private static final String ARG__COPY_FILE = "-ccs.copyFile"; //$NON-NLS-1$
    private static final String ARG__LINK_FILE = "-ccs.linkFile"; //$NON-NLS-1$
    private static final String ARG__PATH_VARIABLE = "-ccs.definePathVariable"; //$NON-NLS-1$
    private static final String ARG__OVERWRITE = "-ccs.overwrite"; //$NON-NLS-1$
    private static final String ARG__BUILD_FLAGS = "-ccs.buildFlags"; //$NON-NLS-1$
    
    /**
     * "full" deletes an existing workspace resource and folder on disk; "keep" leaves an existing
     * folder in place, but still fails if a workspace resource with the name exists.
     */
    private static final String OVERWRITE__FULL = "full"; //$NON-NLS-1$
    private static final String OVERWRITE__KEEP = "keep"; //$NON-NLS-1$
    
    private static final String ARG_USAGE =
        MessageFormat.format("{0} <name> [<options>]", ARG__NAME); //$NON-NLS-1$

    private static final String[] ARG_LISTING = new String[] {
        ARG__NAME + " <name>", "\t" + ProjectAppsMessages.create_arg_name, "\t", //$NON-NLS-1$ //$NON-NLS-2$
        ARG__LOCATION + " <dir>", "\t" + ProjectAppsMessages.create_arg_location, "\t", //$NON-NLS-1$ //$NON-NLS-2$
        ARG__BUILD_LOCATION + " <path>", "\t" + ProjectAppsMessages.stdcreate_arg_buildLocation, "\t", //$NON-NLS-1$ //$NON-NLS-2$
        ARG__BUILD_COMMAND + " <path>", "\t" + ProjectAppsMessages.stdcreate_arg_buildCommand, "\t", //$NON-NLS-1$ //$NON-NLS-2$
        ARG__BUILD_COMMAND_FLAGS + " \"<flags>\"", "\t" + ProjectAppsMessages.stdcreate_arg_buildCommandFlags, "\t", //$NON-NLS-1$ //$NON-NLS-2$
        ARG__MAKEFILE_NAME + " <name>", "\t" + ProjectAppsMessages.stdcreate_arg_makefileName, "\t", //$NON-NLS-1$ //$NON-NLS-2$
        ARG__BUILD_TARGET + " <name>", "\t" + ProjectAppsMessages.stdcreate_arg_buildTarget, "\t", //$NON-NLS-1$ //$NON-NLS-2$
        ARG__CLEAN_TARGET + " <name>", "\t" + ProjectAppsMessages.stdcreate_arg_cleanTarget, "\t", //$NON-NLS-1$ //$NON-NLS-2$
        ARG__REFERENCES + " <name1>[ <name2>]*", "\t" + ProjectAppsMessages.create_arg_references, "\t", //$NON-NLS-1$ //$NON-NLS-2$
        ARG__COPY_FILE + " < file> [@dir <dir>]", "\t" + ProjectAppsMessages.stdcreate_arg_copyFile, "\t", //$NON-NLS-1$ //$NON-NLS-2$
        ARG__LINK_FILE + " < file> [@dir <dir>]", "\t" + ProjectAppsMessages.stdcreate_arg_linkFile, "\t", //$NON-NLS-1$ //$NON-NLS-2$
        ARG__PATH_VARIABLE + " <name> <value> [@scope (global|project)]", "\t" + ProjectAppsMessages.stdcreate_arg_definePathVariable, "\t", //$NON-NLS-1$ //$NON-NLS-2$
        ARG__OVERWRITE + " (full | keep)", "\t" + NLS.bind(ProjectAppsMessages.create_arg_overwrite, OVERWRITE__FULL, OVERWRITE__KEEP), //$NON-NLS-1$ //$NON-NLS-2$
    };

    /**
     * Built in processArguments and shared by validateArguments, start and doRun.
     */
    private ProjectCreator.StandardMakeProjectCreationCommand cmd;
    private String overwrite;

    /**
     * Create a new instance of Create_StdMake.
     */
    public Create_StdMake() {
        super(true, ARG__NAME);
    }
    
    @Override
    protected void start() {
        printLine();
        printLine("--------------------------------------------------------------------------------"); //$NON-NLS-1$
        printLine(ProjectAppsMessages.stdcreate_msg_deprecated); 
        printLine();
        printLine(NLS.bind(ProjectAppsMessages.create_msg_projectCreationStart, cmd.name));
        printLine();

    }

    @Override
    protected void doRun() throws CoreException {
        ProjectCreator.INSTANCE.createStandardMakeProject(cmd, new CommonHeadlessServiceCallback());
    }
    
    @Override
    protected String getAppId() {
        return APP_ID;
    }

    @Override
    protected void printHelp() {
        printLine(ProjectAppsMessages.stdcreate_msg_deprecated); 
        printLine();
        super.printHelp();
    }
    
    @Override
    protected String[] getArgUsage() {
        return new String[] { ARG_USAGE };
    }

    @Override
    protected String[] getArgListing() {
        return ARG_LISTING;
    }

    /**
     * Both flag options take exactly one parameter, so a quoted string such as "-j4 -k" is read as
     * a single value; every other option defers to the base class.
     */
    @Override
    protected int getNumRequiredParameters(String argKey) {
        if (ARG__BUILD_FLAGS.equals(argKey)) {
            return 1;
        }
        if (ARG__BUILD_COMMAND_FLAGS.equals(argKey)) {
            return 1;
        }
        return super.getNumRequiredParameters(argKey);
    }

    @Override
    protected boolean processArguments() {
        // Parse the arguments
        String name = getStringArg(ARG__NAME);
        // The command is created even when the name is null; the null check happens only after all
        // options are parsed.
        cmd = new ProjectCreator.StandardMakeProjectCreationCommand(name);

        cmd.location = getPathArg(ARG__LOCATION, false);
        cmd.buildLocation = getPathArg(ARG__BUILD_LOCATION, true);
        cmd.buildCommand = getStringArg(ARG__BUILD_COMMAND);
        cmd.buildCommandFlags = getSetArg(ARG__BUILD_COMMAND_FLAGS);
        cmd.makefileName = getStringArg(ARG__MAKEFILE_NAME);
        cmd.buildTarget = getStringArg(ARG__BUILD_TARGET);
        cmd.cleanTarget = getStringArg(ARG__CLEAN_TARGET);
        cmd.referencedProjectNames = getSetArg(ARG__REFERENCES);

        // The processors only forward parsed values to cmd; the scope annotation becomes the
        // isProjectScope flag.
        processPathVariableArgument(getAnnotatedListArg(ARG__PATH_VARIABLE), new IPathVariableArgumentProcessor() {
            @Override
            public void process(String name, String value, boolean isProjectScope) {
                cmd.definePathVariable(name, value, isProjectScope);
            }
        });
        // Copied and linked files pass only their location and target directory on; the
        // virtual-folder and configuration values are ignored.
        processFileArgument(getAnnotatedListArg(ARG__COPY_FILE), new IFileArgumentProcessor() {
            @Override
            public void process(URI location, IPath targetDirectory, boolean createVirtualFolders,
                    Set<String> applicableConfigurations) {
                cmd.copyFile(location, targetDirectory);
            }
        });
        processFileArgument(getAnnotatedListArg(ARG__LINK_FILE), new IFileArgumentProcessor() {
            @Override
            public void process(URI location, IPath targetDirectory, boolean createVirtualFolders,
                    Set<String> applicableConfigurations) {
                cmd.linkFile(location, targetDirectory);
            }
        });
        // -ccs.buildFlags is a fallback that applies only when -ccs.buildCommandFlags produced
        // null; if both are given, -ccs.buildFlags is ignored.
        if (cmd.buildCommandFlags == null) {
            cmd.buildCommandFlags = getSetArg(ARG__BUILD_FLAGS);
        }

        overwrite = getStringArg(ARG__OVERWRITE);

        if (name != null) {
            return true;
        }
        return false;
    }

    @Override
    protected boolean validateArguments() throws CoreException {
        IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
        // A workspace member with the project's name blocks creation unless the overwrite mode is
        // "full".
        IResource resource = root.findMember(cmd.name);
        if (resource != null) {
            if (!OVERWRITE__FULL.equals(overwrite)) {
                printError(NLS.bind(ProjectAppsMessages.msg_resourceExists, cmd.name));
                return false;
            }
            // Deletes the resource together with its content on disk, not just its workspace
            // entry.
            resource.delete(IResource.ALWAYS_DELETE_PROJECT_CONTENT, null);
        }

        // The folder checked is the explicit -ccs.location if given; otherwise it is the default
        // folder named after the project under the workspace root.
        File projectFile = null;
        if (cmd.location != null) {
            projectFile = cmd.location.toFile();
        } else {
            projectFile = root.getLocation().append(cmd.name).toFile();
        }
        // If the folder exists: "full" deletes it, "keep" goes ahead and leaves its files, and no
        // option or any other value stops with an error. For example, an existing folder with no
        // overwrite option returns false.
        if (projectFile != null && projectFile.exists()) {
            if (OVERWRITE__FULL.equals(overwrite)) {
                delete(projectFile);
            } else if (!OVERWRITE__KEEP.equals(overwrite)) {
                printError(NLS.bind(ProjectAppsMessages.msg_fileExists, cmd.name, projectFile));
                return false;
            }
        }

        return true;
    }
}
