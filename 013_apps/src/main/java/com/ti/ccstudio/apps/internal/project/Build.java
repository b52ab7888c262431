/*
 * Headless application that builds either named projects or every project in the workspace.
 * processArguments reads the options into fields. doRun then calls preprocessProjects, which
 * resolves names to IProject objects, optionally imports project folders from the workspace root,
 * optionally opens closed projects, and builds a ProjectBuildCommand. buildProjects then passes
 * that command to ProjectBuilder, so the two must run in that order. projectsToBuild is shared
 * with getReturnCode, which reports an error exit if hasErrors is set or a selected project
 * carries an error marker.
 */
package com.ti.ccstudio.apps.internal.project;

import com.ti.ccstudio.apps.internal.BaseHeadlessApp;
import com.ti.ccstudio.project.core.services.ProjectBuilder;

import java.io.File;
import java.io.FileFilter;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.osgi.util.NLS;

/**
 * Application for building projects.
 */
public class Build extends BaseHeadlessApp {
    public static final String APP_ID = "com.ti.ccstudio.apps.projectBuild"; //$NON-NLS-1$
    
    private static final String ARG__CONFIGURATION = "-ccs.configuration"; //$NON-NLS-1$
    private static final String ARG__WORKSPACE = "-ccs.workspace"; //$NON-NLS-1$
    private static final String ARG__PROJECTS = "-ccs.projects"; //$NON-NLS-1$
    private static final String ARG__BUILD_TYPE = "-ccs.buildType"; //$NON-NLS-1$
    private static final String ARG__AUTO_OPEN = "-ccs.autoOpen"; //$NON-NLS-1$
    private static final String ARG__AUTO_IMPORT = "-ccs.autoImport"; //$NON-NLS-1$
    private static final String ARG__CLEAN = "-ccs.clean"; //$NON-NLS-1$

    private static final String BUILD_TYPE__INCREMENTAL = "incremental"; //$NON-NLS-1$
    private static final String BUILD_TYPE__FULL = "full"; //$NON-NLS-1$
    private static final String BUILD_TYPE__CLEAN = "clean"; //$NON-NLS-1$
    

    /**
     * Evaluates to "(-ccs.projects <name1>[ <name2>]* | -ccs.workspace) [<options>]", showing that
     * one of the two selectors is required.
     */
    private static final String ARG_USAGE =
        MessageFormat.format("({0} <name1>[ <name2>]* | {1}) [<options>]", //$NON-NLS-1$
                             ARG__PROJECTS, ARG__WORKSPACE);
    
    /**
     * Entries come in groups: option syntax, a tab-indented description, and a lone tab string
     * separating one group from the next; the last group has no separator.
     */
    private static final String[] ARG_LISTING = new String[] {
        ARG__CONFIGURATION + " <name>", "\t" + ProjectAppsMessages.build_arg_configuration, "\t", //$NON-NLS-1$ //$NON-NLS-2$
        ARG__PROJECTS + " <name1>[ <name2>]*", "\t" + ProjectAppsMessages.build_arg_projects, "\t", //$NON-NLS-1$ //$NON-NLS-2$
        ARG__WORKSPACE, "\t" + ProjectAppsMessages.build_arg_workspace, "\t", //$NON-NLS-1$ //$NON-NLS-2$
        ARG__BUILD_TYPE + MessageFormat.format(" ({0} | {1} | {2})", BUILD_TYPE__INCREMENTAL, BUILD_TYPE__FULL, BUILD_TYPE__CLEAN),  //$NON-NLS-1$
        "\t" + NLS.bind(ProjectAppsMessages.build_arg_buildType, BUILD_TYPE__INCREMENTAL), "\t", //$NON-NLS-1$ //$NON-NLS-2$
        ARG__AUTO_OPEN, "\t" + ProjectAppsMessages.build_arg_autoOpen, //$NON-NLS-1$
    };

    /**
     * Created in preprocessProjects and consumed by buildProjects; null before doRun.
     */
    private ProjectBuilder.ProjectBuildCommand cmd;
    private Set<String> projectNames;
    private boolean doBuildWorkspace;
    private String buildType;
    private boolean doAutoImport;
    private boolean doAutoOpen;

    /**
     * Null until preprocessProjects runs; getReturnCode skips the marker check while it is null.
     */
    private Set<IProject> projectsToBuild;
    
    @Override
    protected void start() {
        printLine();
        printLine("%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%"); //$NON-NLS-1$
        printLine(NLS.bind(ProjectAppsMessages.build_msg_starting, GregorianCalendar.getInstance().getTime().toString()));
        printLine("%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%"); //$NON-NLS-1$
        printLine();

    }

    @Override
    protected void doRun() throws CoreException {
        printLine("================================================================================");//$NON-NLS-1$
        printLine(ProjectAppsMessages.build_msg_preprocessing);
        printLine();
        preprocessProjects();
        printLine();
        printLine("================================================================================");//$NON-NLS-1$
        printLine(ProjectAppsMessages.build_msg_building);
        printLine();
        buildProjects();
        printLine();
    }

    @Override
    protected void end() {
        printLine();
        printLine("================================================================================");//$NON-NLS-1$
        printLine(ProjectAppsMessages.build_msg_done);
    }
    
    @Override
    protected String getAppId() {
        return APP_ID;
    }

    @Override
    protected String[] getArgUsage() {
        return new String[] { ARG_USAGE };
    }

    @Override
    protected String[] getArgListing() {
        return ARG_LISTING;
    }

    @Override
    protected boolean processArguments() {
        projectNames = getSetArg(ARG__PROJECTS);
        doBuildWorkspace = getFlagArg(ARG__WORKSPACE);
        buildType = getStringArg(ARG__BUILD_TYPE);
        doAutoImport = getFlagArg(ARG__AUTO_IMPORT);
        doAutoOpen = getFlagArg(ARG__AUTO_OPEN);
        
        // At least one project name or the workspace flag is required; otherwise the method
        // returns false.
        if (!doBuildWorkspace && (projectNames == null || projectNames.isEmpty())) {
            return false;
        }
        return true;
    }

    private void preprocessProjects() {
        projectsToBuild = preprocessProjects(projectNames, doBuildWorkspace);
        cmd = new ProjectBuilder.ProjectBuildCommand(projectsToBuild);
        cmd.configurationName = getStringArg(ARG__CONFIGURATION);
        // Only "full" and "clean" change cmd.buildType; "incremental", any other value, or no
        // option at all leaves the command's own default.
        if (buildType != null) {
            if (buildType.equals(BUILD_TYPE__FULL)) {
                cmd.buildType = ProjectBuilder.BuildType.FULL;
            } else if (buildType.equals(BUILD_TYPE__CLEAN)) {
                cmd.buildType = ProjectBuilder.BuildType.CLEAN;
            }
        }
        // Checked after -ccs.buildType, so it wins: "-ccs.buildType full -ccs.clean" ends with
        // CLEAN.
        if (getFlagArg(ARG__CLEAN)) {
            cmd.buildType = ProjectBuilder.BuildType.CLEAN;
        }
    }
    
    private Set<IProject> preprocessProjects(Set<String> projectNames, boolean doBuildWorkspace) {
        Set<IProject> projectsToBuild = new LinkedHashSet<IProject>();

        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        IWorkspaceRoot workspaceRoot = workspace.getRoot();

        // In workspace mode the project names are ignored entirely and every workspace project is
        // built.
        if (doBuildWorkspace) {
            if (doAutoImport) {
                // Importing happens before the project list is read, so newly imported folders are
                // included in the build.
                autoImportAllProjects();
            }
            IProject[] projectArray = workspaceRoot.getProjects();
            // computeProjectOrder sorts projects so that referenced projects come before the
            // projects that reference them; the LinkedHashSet keeps that order.
            IWorkspace.ProjectOrder po = workspace.computeProjectOrder(projectArray);
            projectsToBuild.addAll(Arrays.asList(po.projects));
            // A project that stays closed, either because auto-open is off or because opening
            // failed, still remains in the set.
            for (IProject project : projectsToBuild) {
                try {
                    if (!project.isOpen() && doAutoOpen) {
                        project.open(null);
                    }
                }
                catch (CoreException e) {
                }
            }
            return projectsToBuild;
        }

        for (String projectName : projectNames) {

            // findMember takes the name as a path, so a name containing a separator can resolve to
            // a folder or file, which the instanceof check below rejects.
            Object o = workspaceRoot.findMember(projectName);
            if (o == null && doAutoImport) {
                o = autoImportProject(projectName);
            }
            if (o == null) {
            	// The hint pointing to -ccs.autoImport is shown only when auto-import was not
            	// already requested.
            	if (doAutoImport) {
            		printWarning(NLS.bind(ProjectAppsMessages.build_msg_projectNotFound, projectName));
            	}
            	else {
            		printWarning(NLS.bind(ProjectAppsMessages.build_msg_projectNotFound, projectName), 
            				NLS.bind(ProjectAppsMessages.build_note_projectNotFound, ARG__AUTO_IMPORT));
            	}
            	continue;
            }
            
            if (!(o instanceof IProject)) {
                printWarning(NLS.bind(ProjectAppsMessages.build_msg_projectNotFound, projectName));
                continue;
            }
            IProject project = (IProject)o; 
            // The project is added before the open attempt, so it is built even if it stays
            // closed.
            projectsToBuild.add(project);
            try {
                if (!project.isOpen() && doAutoOpen) {
                    project.open(null);
                }
            } catch (CoreException e) {
            }
        }
        return projectsToBuild;
    }

    private void buildProjects() throws CoreException {
        ProjectBuilder.INSTANCE.buildProjects(cmd, new CommonHeadlessServiceCallback());
    }
    
    /**
     * Scans the immediate subdirectories of the workspace root location and tries to import each
     * one whose name is not already a workspace member. Folders without a project description file
     * are skipped silently, because autoImportProject returns null for them and that result is
     * ignored here.
     */
    private static void autoImportAllProjects() {
        IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
        IPath rootLocation = workspaceRoot.getLocation();
        if (rootLocation == null) {
            return;
        }
        
        File rootFile = rootLocation.toFile();
        File[] childFolders = rootFile.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isDirectory();
            }
            
        });
        
        for (File childFolder : childFolders) {
            String folderName = childFolder.getName();
            IResource resource = workspaceRoot.findMember(folderName);
            if (resource == null) {
                autoImportProject(folderName);
            }
        }
    }

    /**
     * Returns the existing project if there is one. Otherwise it creates and opens a project for
     * the folder of the same name under the workspace root, provided that folder holds a project
     * description file. Returns null if the root has no location, the folder is invalid, creation
     * does not produce a project, or a CoreException occurs.
     */
    private static IProject autoImportProject(String projectName) {
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        IWorkspaceRoot workspaceRoot = workspace.getRoot();

        IProject project = workspaceRoot.getProject(projectName);
        // getProject returns a handle whether or not the project exists, so exists() is what
        // decides.
        if (project.exists()) {
            return project;
        }
        
        IPath rootLocation = workspaceRoot.getLocation();
        if (rootLocation == null) {
            return null;
        }

        IPath projectLocation = rootLocation.append(projectName);
        if (!isValidProject(projectLocation)) {
            return null;
            
        }

        try {
            // With no description given, the project is created at its default location under the
            // workspace root, which is the folder just validated.
            project.create(null);

            if (!project.exists()) {
                return null;
            }
        
            project.open(null);
        }
        catch (CoreException e) {
            return null;
        }

        return project;
    }
    
    /**
     * True only if the path is a directory that directly contains a regular file named
     * IProjectDescription.DESCRIPTION_FILE_NAME.
     */
    private static boolean isValidProject(IPath projectLocation) {
        File projectFile = projectLocation.toFile();
        if (!projectFile.isDirectory()) {
            return false;
            
        }
        
        for (File childFile : projectFile.listFiles()) {
            if (childFile.isFile() && IProjectDescription.DESCRIPTION_FILE_NAME.equals(childFile.getName())) {
                return true;
            }
        }

        return false;
    }
    
    /**
     * Returns EXIT_ERROR as soon as hasErrors is set, or any project's highest problem severity is
     * error, counting marker subtypes and all descendant resources. A CoreException from the
     * marker query also yields EXIT_ERROR.
     */
    @Override
    protected int getReturnCode() {
        
        try {
            if (projectsToBuild != null) {
                for (IProject project : projectsToBuild) {
                    if (hasErrors || 
                            project.findMaxProblemSeverity(IMarker.PROBLEM, true, IResource.DEPTH_INFINITE) == IMarker.SEVERITY_ERROR) {
                        return EXIT_ERROR;
                    }                
                    
                }
            }
        } catch (CoreException e) {
            return EXIT_ERROR;
        }
        return EXIT_OK;
    }
}
