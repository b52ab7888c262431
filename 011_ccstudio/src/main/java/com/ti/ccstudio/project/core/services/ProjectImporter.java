package com.ti.ccstudio.project.core.services;

import com.ti.ccstudio.buildmodel.BuildModelLoader;
import com.ti.ccstudio.project.core.internal.ProjectCoreMessages;
import com.ti.ccstudio.project.core.internal.ProjectCorePlugin;
import com.ti.ccstudio.project.core.internal.legacy.LegacyProjectImporter;
import com.ti.ccstudio.project.core.internal.legacy.PJTFileParser;
import com.ti.ccstudio.project.core.util.ProjectCoreUtils;
import com.ti.common.project.core.internal.services.AProjectService;
import com.ti.common.project.core.internal.services.IServiceCommand;
import com.ti.common.project.core.services.IServiceCallback;
import com.ti.common.project.core.templates.IProjectTemplate;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.cdtvariables.ICdtVariable;
import org.eclipse.cdt.core.cdtvariables.IUserVarSupplier;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.projectconverter.UpdateManagedProjectManager;
import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IPathVariableManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.IOverwriteQuery;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class implements all project importing (not generation) services.
 * <p>
 * This is a singleton class.
 */
public final class ProjectImporter extends AProjectService
{
    /** Static singleton instance. */
    public static final ProjectImporter INSTANCE = new ProjectImporter();
    
    /**
     * Path variable which holds the pre-import project location.
     * <p>
     * This will only be defined if the project is being copied into the workspace and its variables referenced the
     * project location. It is not defined for PJT migration.
     */
    public final static String VAR__ORIGINAL_PROJECT_ROOT = "ORIGINAL_PROJECT_ROOT"; //$NON-NLS-1$
    /** Reference string for the project location. */
    private final static String REF__PROJECT_LOC = CTIProjectCoreUtils.createMacroRef("PROJECT_LOC"); //$NON-NLS-1$
    private final static String REF__PROJECT_ROOT = CTIProjectCoreUtils.createMacroRef("PROJECT_ROOT"); //$NON-NLS-1$
    /** Text used to reference VAR__ORIGINAL_PROJECT_ROOT variable. */
    private final static String REF__ORIGINAL_PROJECT_ROOT = CTIProjectCoreUtils
            .createMacroRef(VAR__ORIGINAL_PROJECT_ROOT);

    /**
     * Name of the optional import specification file, looked up directly inside the project
     * directory.
     */
    public static final String IMPORTSPEC_FILE_NAME = ".ccsimportspec"; //$NON-NLS-1$

    /** XML parser. */
    private DocumentBuilder docBuilder;

    /**
     * Internal structure for holding the parsed content of a .ccsimportspec file.
     */
    private class ImportSpec
    {
        /** List of project resources to copy. */
        public final List<IProjectTemplate.FileData> filesToCopy = new LinkedList<IProjectTemplate.FileData>();
        /** List of referenced projects (file system paths). */
        public final List<IPath> referencedProjectLocations = new LinkedList<IPath>();
    }

    /**
     * Class of commands for importing CCS or CDT projects.
     */
    public static class ProjectImportCommand extends AServiceCommand
    {
        /**
         * Location on the file system of the project to be imported. This is either a directory containing a
         * ".project" file, or a file with the extension
         * {@value com.ti.ccstudio.project.core.services.ProjectCreator#PROJECT_SPEC_FILE_EXTENSION} for a dynamic
         * project definition.
         */
        public final IPath location;
        /** True to copy the project into the workspace. (default: false) */
        public boolean copyIntoWorkspace = false;
        /** True to auto-import projects referenced by this one. (default: false) */
        public boolean autoImportReferencedProjects = false;
        /**
         * The directory in which to search for referenced projects. If this is not set, then referenced project locations
         * will be discovered from the .project file, and the search directory will default to the parent directory of
         * the project itself (i.e. subdirectories of this project's directory won't be included in the search).
         * <p>
         * This value will be ignored if a {@link #IMPORTSPEC_FILE_NAME} file is parsed.
         */
        public IPath referencedProjectSearchDirectory;
        /** List of path variables to define. */
        private final Set<IProjectTemplate.PathVariableData> pathVariables = new LinkedHashSet<IProjectTemplate.PathVariableData>();

        private IProjectDescription projectDescription;
        private ImportSpec importSpec;

        public ProjectImportCommand(IPath location)
        {
            this.location = location;
        }

        /**
         * Define a path variable within this project.
         * 
         * @param name
         *            variable name
         * @param value
         *            path value
         * @param isProjectScope
         *            true if the variable is defined at project scope.
         */
        public void definePathVariable(String name, String value, boolean isProjectScope)
        {
            pathVariables.add(new IProjectTemplate.PathVariableData(name, value, isProjectScope));
        }

        /**
         * Validate the this service command.
         * 
         * @param callback
         *            handler for events generated during validation (such as messages).
         * @return true if command is valid.
         */
        private boolean validate(IServiceCallback callback)
        {
            try
            {
                IWorkspaceRoot wr = ResourcesPlugin.getWorkspace().getRoot();
                String projectName = getProjectDescription().getName();

                // A project name that already exists in the workspace always fails validation.
                if (wr.getProject(projectName).exists())
                {
                    callback.handleError(
                            NLS.bind(ProjectCoreMessages.projectImporter_msg_projectExists,
                                    projectName),
                            0);
                    return false;
                }

                // This collision check applies only when a copy is requested and the description
                // has an explicit location. Otherwise the project is not moved.
                if (copyIntoWorkspace && getProjectDescription().getLocationURI() != null)
                {
                    File projectFile = wr.getLocation().append(getProjectDescription().getName()).toFile();

                    if (projectFile.exists())
                    {
                        callback.handleError(
                                NLS.bind(ProjectCoreMessages.projectImporter_msg_fileExists,
                                        getProjectDescription().getName(), projectFile),
                                0);
                        return false;
                    }
                }

                File importSpecFile = location.append(IMPORTSPEC_FILE_NAME).toFile();
                // An import spec forces copying into the workspace. The user is told about this
                // only if copying was not already requested.
                if (importSpecFile.isFile() == true)
                {
                    if (copyIntoWorkspace == false)
                    {
                        callback.handleInfo(
                                NLS.bind(ProjectCoreMessages.projectImporter_msg_projectCopiedIntoWorkspace,
                                        projectName),
                                0);
                    }
                    copyIntoWorkspace = true;
                }
            }
            catch (CoreException cx)
            {
                // A CoreException is reported as an error, but validation still returns true. The
                // import then goes on and will probably fail again when the description is loaded.
                callback.handleError(cx.getLocalizedMessage(), -1, cx);
            }

            return true;
        }

        /**
         * @return a CDT project description for this project.
         * @throws CoreException
         *             if the project description XML file is invalid.
         */
        private IProjectDescription getProjectDescription() throws CoreException
        {
            if (projectDescription == null)
            {
                // The description is loaded once and cached. internalImportProject changes its
                // location, so later calls see the changed object.
                projectDescription = ResourcesPlugin.getWorkspace().loadProjectDescription(
                        location.append(".project")); //$NON-NLS-1$
            }

            return projectDescription;
        }

        /**
         * @return parsed project import specification. May return null.
         */
        private ImportSpec getImportSpec()
        {
            if (importSpec == null)
            {
                // The spec is parsed once and cached, but a null result is not cached, so a
                // missing spec file is checked again on each call.
                importSpec = INSTANCE.parseImportSpec(location.append(IMPORTSPEC_FILE_NAME).toFile());
            }

            return importSpec;
        }
    }

    /**
     * Class of commands for importing legacy TI projects.
     */
    public static class LegacyProjectImportCommand
    {
        /** The .pjt file that points to the project. */
        public final IPath pjtFile;
        /** True to copy the .pjt into the workspace. (default: false) */
        public boolean copyIntoWorkspace;
        /**
         * Common directory for all files in the project (used to determine the new file locations).
         */
        public Map<String, IPath> commonRoot;
        /**
         * Whether to import this project into a new dedicated sub-directory. If true, then target will be
         * $WORKSPACE/{projectName} instead of $WORKSPACE/.
         */
        public boolean createSubdirectory;
        /**
         * Action to take if the project already exists.
         */
        public boolean overwrite;
        /** List of path variables to define. */
        private final Set<IProjectTemplate.PathVariableData> pathVariables = new LinkedHashSet<IProjectTemplate.PathVariableData>();

        public LegacyProjectImportCommand(IPath pjtFile)
        {
            this.pjtFile = pjtFile;
        }

        /**
         * Define a path variable within this project.
         * 
         * @param name
         *            variable name
         * @param value
         *            path value
         * @param isProjectScope
         *            true if the variable is defined at project scope.
         */
        public void definePathVariable(String name, String value, boolean isProjectScope)
        {
            pathVariables.add(new IProjectTemplate.PathVariableData(name, value, isProjectScope));
        }

        /**
         * Validate the this service command.
         * 
         * @param callback
         *            handler for events generated during validation (such as messages).
         * @return true if command is valid.
         */
        private boolean validate(IServiceCallback callback)
        {
            // Only files that PJTFileParser recognises as PJT files are accepted.
            if (!PJTFileParser.isPJTFile(pjtFile.toFile()))
            {
                callback.handleError(
                        NLS.bind(ProjectCoreMessages.projectImporter_msg_fileNotPJT,
                                pjtFile),
                        0);
                return false;
            }

            return true;
        }
    }

    private ProjectImporter()
    {
        // singleton.
    }

    @Override
    public Object run(IServiceCommand cmd, IServiceCallback c, IProgressMonitor m) throws CoreException
    {
        // Only ProjectImportCommand is accepted. Legacy imports must go through
        // importLegacyProject.
        Assert.isTrue(cmd instanceof ProjectImportCommand);

        return importProject((ProjectImportCommand) cmd, c, m);
    }

    /**
     * Imports a new project.
     * 
     * @param cmd
     *            project import command.
     * @param callback
     *            handles callback events from the service (eg: errors). May be null.
     * @return the newly created project; null if an error occurred.
     * @throws CoreException
     *             a catastrophic error occurred. The causing exception is wrapped inside the CoreException.
     */
    public IProject importProject(ProjectImportCommand cmd, IServiceCallback callback) throws CoreException
    {
        return importProject(cmd, callback, (IProgressMonitor) null);
    }

    /**
     * Imports a new project.
     * 
     * @param cmd
     *            project import command.
     * @param callback
     *            handles callback events from the service (eg: errors). May be null.
     * @param monitor
     *            progress monitor
     * @return the newly created project; null if an error occurred.
     * @throws CoreException
     *             a catastrophic error occurred. The causing exception is wrapped inside the CoreException.
     */
    @SuppressWarnings("nls")
    synchronized public IProject importProject(final ProjectImportCommand cmd,
            final IServiceCallback callback,
            IProgressMonitor monitor) throws CoreException
    {
        IServiceCallback c = (callback == null) ? NULL_CALLBACK : callback;
        IProgressMonitor m = (monitor == null) ? new NullProgressMonitor() : monitor;

        // Project spec files are not imported. They are handed to ProjectCreator, which skips
        // validation, the reference search and path variable definitions.
        if (ProjectCreator.PROJECT_SPEC_FILE_EXTENSION.equals(cmd.location.getFileExtension()))
        {
            return ProjectCreator.INSTANCE.createCCSProject(
                    new ProjectCreator.CCSProjectCreationCommand(cmd.location.toFile()),
                    c,
                    m);
        }

        if (!cmd.validate(c))
        {
            return null;
        }

        // References are found before any work is done, so the progress total can include 10 units
        // for each referenced project.
        List<IPath> referencedProjectLocations = findReferencedProjectLocations(cmd, c);

        // Example: with 3 referenced projects the task total is 10 + 10 * 3 = 40 units, 10 for the
        // main project and 10 for each reference.
        m.beginTask(ProjectCoreMessages.projectImporter_task_importingProject, 10 + 10
                * referencedProjectLocations.size());

        try
        {
            final ProjectImportCommand finalCmd = cmd;
            final IServiceCallback finalCallback = c;
            final IProject[] projectHolder = new IProject[1];
            IWorkspace ws = ResourcesPlugin.getWorkspace();

            // Creation and path variable definition run as one workspace operation under the build
            // rule, with AVOID_UPDATE, so resource change events are batched.
            ws.run(new IWorkspaceRunnable()
                {
                    public void run(IProgressMonitor monitor) throws CoreException
                    {
                        projectHolder[0] = internalImportProject(finalCmd, finalCallback, monitor);

                        if (projectHolder[0] == null)
                        {
                            return;
                        }

                        if (finalCmd.pathVariables != null)
                        {
                            definePathVariables(finalCmd.pathVariables, projectHolder[0], finalCallback);
                        }
                    }
                },
                    ws.getRuleFactory().buildRule(),
                    IWorkspace.AVOID_UPDATE,
                    new SubProgressMonitor(m, 10));

            // Referenced projects are imported only if the main project succeeded. Each reference
            // is imported outside the runnable and inherits only the copy and auto-import flags.
            if (projectHolder[0] != null)
            {
                // import referenced projects.
                for (IPath referencedProjectLocation : referencedProjectLocations)
                {
                    ProjectImportCommand subCmd = new ProjectImportCommand(referencedProjectLocation);
                    subCmd.copyIntoWorkspace = cmd.copyIntoWorkspace;
                    subCmd.autoImportReferencedProjects = cmd.autoImportReferencedProjects;

                    try
                    {
                        // This recursive import also imports that project's own references when
                        // auto-import is set. A reference that already exists fails validation and
                        // simply returns null.
                        importProject(subCmd, c, new SubProgressMonitor(m, 10));
                    }
                    catch (CoreException e)
                    {
                        // A failed referenced import is reported as a warning only. The main
                        // project is still returned.
                        c.handleWarning(NLS.bind(
                                ProjectCoreMessages.projectImporter_msg_referencedProjectImportFailed,
                                referencedProjectLocation, projectHolder[0].getName()), 0);
                    }
                }
            }

            return projectHolder[0];
        }
        finally
        {
            m.done();
        }
    }

    /**
     * Internal method for importing a single project. This method must be invoked from a workspace runnable.
     * 
     * @param cmd
     *            service command
     * @param callback
     *            event callback
     * @param monitor
     *            progress monitor
     * @return newly created project; null if an error occurred.
     * @throws CoreException
     *             in a catastrophic failure occurs
     */
    private IProject internalImportProject(ProjectImportCommand cmd,
            IServiceCallback callback,
            IProgressMonitor monitor) throws CoreException
    {
        final IProjectDescription pd = cmd.getProjectDescription();
        final IWorkspace ws = ResourcesPlugin.getWorkspace();
        final IProject project = ws.getRoot().getProject(pd.getName());
        final boolean[] conversionCancelled = new boolean[1];

        // for managed build projects, CDT will ask via a query whether
        // project metadata files can be modified. Read-only metadata files
        // are validated for editing; if that fails the conversion is cancelled.
        UpdateManagedProjectManager.setUpdateProjectQuery(new IOverwriteQuery()
            {
                // Called by CDT during managed-build project conversion. Read-only .project or
                // .cproject files are first put through validateEdit. If that is refused,
                // conversion is cancelled and the cancellation is recorded for the
                // IllegalStateException handler below.
                public String queryOverwrite(String pathString)
                {
                    for (String fileName : new String[] {
                            ".project", ".cproject"
                    })
                    {
                        IFile file = project.getFile(fileName);

                        if (file != null && file.exists() && file.isReadOnly())
                        {
                            IStatus s = ws.validateEdit(new IFile[] {
                                file
                            }, IWorkspace.VALIDATE_PROMPT);

                            if (s.isOK() == false)
                            {
                                conversionCancelled[0] = true;
                                return "CANCEL"; //$NON-NLS-1$
                            }
                        }
                    }

                    return "YES"; //$NON-NLS-1$
                }
            });

        try
        {
            monitor.beginTask(NLS.bind(ProjectCoreMessages.projectImporter_task_creatingProject, pd.getName()), 10);

            // create project and (optionally) copy files.
            if (cmd.copyIntoWorkspace && pd.getLocationURI() != null)
            {
                URI originalLocationURI = pd.getLocationURI();
                // Clearing the location makes the project be created in the default workspace
                // location. The original URI is kept so its content can be copied afterwards.
                pd.setLocation(null);
                project.create(pd, new SubProgressMonitor(monitor, 2));

                // copy the original project content into the new project location.
                IFileStore sourceStore = EFS.getStore(originalLocationURI);
                IFileStore targetStore = EFS.getStore(project.getLocationURI());
                // The whole original tree is copied with OVERWRITE, because project.create may
                // already have written metadata into the target.
                sourceStore.copy(targetStore,
                        EFS.OVERWRITE,
                        new SubProgressMonitor(monitor, 3));

                // make imported files writable
                for (String fileName : new String[] {
                        ".ccsproject", ".project", ".cproject"
                })
                {
                    IFileStore fs = targetStore.getChild(fileName);
                    IFileInfo fi = fs.fetchInfo();

                    if (fi.exists())
                    {
                        // Copied metadata files are made writable and touched, so later steps can
                        // modify them and the workspace sees them as changed.
                        fi.setAttribute(EFS.ATTRIBUTE_READ_ONLY, false);
                        fi.setLastModified(System.currentTimeMillis());
                        fs.putInfo(fi, EFS.SET_ATTRIBUTES | EFS.SET_LAST_MODIFIED, null);
                    }
                }
            }
            else
            {
                project.create(pd, new SubProgressMonitor(monitor, 5));
            }

            // If creation silently produced nothing, the import is abandoned without error
            // callbacks.
            if (project.exists() == false)
            {
                return null;
            }

            project.open(null);
            project.refreshLocal(IResource.DEPTH_INFINITE, new SubProgressMonitor(monitor, 2));

            // pregenerate tool definitions
            String error = BuildModelLoader.INSTANCE.preGenerateDynamicBuildDefinitions(project);

            if (error != null)
            {
                callback.handleError(
                        NLS.bind(ProjectCoreMessages.projectImporter_msg_toolDefinitionMissing,
                                project.getName(), error),
                        0);
                // On failure, the project is removed from the workspace but its content on disk is
                // kept. For a copied project, that content is the copy.
                project.delete(IProject.NEVER_DELETE_PROJECT_CONTENT, null);
                return null;
            }

            monitor.worked(1);

            try
            {
                // validate the managed build info of the project.
                IManagedBuildInfo buildInfo = ManagedBuildManager.getBuildInfo(project);
                if (buildInfo == null || buildInfo.isValid() == false
                        || buildInfo.getManagedProject().isValid() == false)
                {
                    callback.handleError(
                            NLS.bind(ProjectCoreMessages.projectImporter_msg_projectInvalid,
                                    project.getName()),
                            0);
                    project.delete(IProject.NEVER_DELETE_PROJECT_CONTENT, null);
                    return null;
                }
            }
            catch (IllegalStateException iisx)
            {
                // The read-only metadata message is used only when no workbench is running and
                // conversion was cancelled by the query above. Any other IllegalStateException is
                // rethrown.
                if (!PlatformUI.isWorkbenchRunning() && conversionCancelled[0])
                {
                    callback.handleError(NLS.bind(ProjectCoreMessages.projectImporter_msg_metadataReadOnly,
                            project.getName()), 0);
                    project.delete(IProject.NEVER_DELETE_PROJECT_CONTENT, null);
                    return null;
                }

                throw iisx;
            }

            // process import specification
            processImportSpec(cmd.getImportSpec(), project, callback);
            monitor.worked(1);

            // migrate macros.ini
            ProjectServiceUtils.migrateMacrosIniFile(project);

            // update path variables if copied into workspace.
            processVariables(cmd, project);
            monitor.worked(1);

            // disable Codan for the new project.
            ProjectCoreUtils.disableCodan(project);

            // remove .ccsimportspec if needed
            if (cmd.copyIntoWorkspace)
            {
                IFile ccsImportSpecFile = project.getFile(IMPORTSPEC_FILE_NAME);

                if (ccsImportSpecFile.exists())
                {
                    ccsImportSpecFile.delete(true, null);
                }
            }

            return project;
        }
        finally
        {
            // The query is always cleared, even on early return or exception, so later CDT
            // conversions are not affected by this import's project.
            UpdateManagedProjectManager.setUpdateProjectQuery(null);
            monitor.done();
        }
    }

    /**
     * Imports a new legacy project (created via PJT files).
     * 
     * @param cmd
     *            legacy project import command.
     * @param callback
     *            handles callback events from the service (eg: errors). May be null.
     * @return the newly created project; null if an error occurred.
     * @throws CoreException
     *             if a catastrophic error occurs.
     */
    public synchronized IProject importLegacyProject(final LegacyProjectImportCommand cmd,
            final IServiceCallback callback) throws CoreException
    {
        final IServiceCallback c = (callback == null) ? NULL_CALLBACK : callback;

        if (!cmd.validate(c))
        {
            return null;
        }

        final IProject[] projectHolder = new IProject[1];
        IWorkspace ws = ResourcesPlugin.getWorkspace();
        ws.run(new IWorkspaceRunnable()
            {
                public void run(IProgressMonitor monitor) throws CoreException
                {
                    projectHolder[0] = internalImportLegacyProject(cmd, c);

                    if (projectHolder[0] == null)
                    {
                        return;
                    }

                    if (cmd.pathVariables != null)
                    {
                        definePathVariables(cmd.pathVariables, projectHolder[0], c);
                    }
                }
            },
                ws.getRuleFactory().buildRule(),
                IWorkspace.AVOID_UPDATE,
                null);

        return projectHolder[0];
    }

    /**
     * Internal method for importing a single legacy project. This method must be invoked from a workspace runnable.
     * 
     * @param cmd
     *            service command
     * @param callback
     *            event callback
     * @return newly created project.
     * @throws CoreException
     *             in a catastrophic failure occurs
     */
    @SuppressWarnings("nls")
    private IProject internalImportLegacyProject(LegacyProjectImportCommand cmd, IServiceCallback callback)
            throws CoreException
    {
        // validation done earlier.
        LegacyProjectImporter importer = new LegacyProjectImporter(new File[] {
            cmd.pjtFile.toFile()
        }, null, cmd.commonRoot == null ? null : cmd.commonRoot.keySet().iterator().next(),
                cmd.commonRoot == null ? null : cmd.commonRoot.values().iterator().next(), cmd.copyIntoWorkspace, cmd.createSubdirectory, cmd.overwrite);
        boolean success = true;

        try
        {
            // A false result means migration finished with problems. The migrated project is still
            // returned, along with a warning that points to the log.
            success = importer.run(null);
        }
        catch (LegacyProjectImporter.ImportException ix)
        {
            callback.handleError(ix.getLocalizedMessage(), 0);
            return null;
        }
        catch (Exception x)
        {
            // Any unexpected exception is logged and reported generically, and null is returned.
            ProjectCorePlugin.log(x);
            callback.handleError(ProjectCoreMessages.projectImporter_msg_unexpectedError, 0);
            return null;
        }

        // notify the user if the migration reported a failure
        if (!success)
        {
            callback.handleWarning(NLS.bind(ProjectCoreMessages.projectImporter_msg_migrationFailed, "project.log"), 0);
        }

        return importer.getMigratedProject();
    }

    /**
     * @param cmd
     *            service command
     * @param callback
     *            service callback
     * @return a list of the locations of all referenced projects.
     */
    private List<IPath> findReferencedProjectLocations(ProjectImportCommand cmd, IServiceCallback callback)
            throws CoreException
    {
        List<IPath> locations = new LinkedList<IPath>();

        if (cmd.autoImportReferencedProjects == false)
        {
            return locations;
        }

        // discover the list of referenced projects that we want to import.
        Set<String> projectNamesToFind = new LinkedHashSet<String>();
        Map<String, File> referenceIndex = new LinkedHashMap<String, File>();

        // do we have an import spec available?
        ImportSpec importSpec = cmd.getImportSpec();
        if (importSpec != null)
        {
            // Entries from an import spec are indexed by their path text, so every entry counts as
            // found here. Whether the path exists is checked later, in the verification loop.
            for (IPath referencedProjectLocation : importSpec.referencedProjectLocations)
            {
                projectNamesToFind.add(referencedProjectLocation.toString());
                referenceIndex.put(referencedProjectLocation.toString(), referencedProjectLocation.toFile());
            }
        }
        else
        {
            // take the list of referenced projects from the project description.
            // note that projects which already exist in the workspace are skipped.
            for (IProject referencedProject : cmd.getProjectDescription().getReferencedProjects())
            {
                // A referenced project that already exists in the workspace is not imported again.
                if (referencedProject.exists() == false)
                {
                    projectNamesToFind.add(referencedProject.getName());
                }
            }

            // discover the list of directories to search for resolving referenced projects.
            File mainProjectDirectory = cmd.location.toFile();
            File parentDirectory = mainProjectDirectory.getParentFile();
            File rootSearchDirectory = parentDirectory; // default

            // A custom search directory is used only when it is an existing directory other than
            // the project itself. Otherwise the search would start inside this project, whose own
            // subtree is always skipped.
            if (cmd.referencedProjectSearchDirectory != null
                    && cmd.referencedProjectSearchDirectory.toFile().isDirectory()
                    && !cmd.referencedProjectSearchDirectory.equals(cmd.location))
            {
                rootSearchDirectory = cmd.referencedProjectSearchDirectory.toFile();
            }

            List<File> searchDirectories = new LinkedList<File>(Arrays.asList(rootSearchDirectory));
            int originalDepth = Path.fromOSString(rootSearchDirectory.getAbsolutePath()).segmentCount();

            // breadth-first search until all referenced projects are found.
            while (searchDirectories.isEmpty() == false
                    && referenceIndex.size() < projectNamesToFind.size())
            {
                File searchDirectory = searchDirectories.remove(0);

                // This is a breadth-first walk. A directory that has a .project file is treated as
                // a candidate and is not searched further, so projects nested inside another
                // project are never found.
                File[] children = searchDirectory.listFiles();

                if (children == null)
                {
                    continue;
                }

                for (File child : children)
                {
                    // The project being imported is skipped so that its own subtree is never
                    // searched.
                    if (child.equals(mainProjectDirectory) || child.isDirectory() == false)
                    {
                        continue;
                    }

                    File projectFile = new File(child, ".project"); //$NON-NLS-1$

                    if (projectFile.isFile() == false)
                    {
                        // continue searching, up to 20 levels below the search root.
                        if (Path.fromOSString(child.getAbsolutePath()).segmentCount() - originalDepth <= 20)
                        {
                            searchDirectories.add(child);
                        }
                    }
                    else
                    {
                        try
                        {
                            IProjectDescription projectDescription = ResourcesPlugin.getWorkspace()
                                    .loadProjectDescription(Path.fromOSString(projectFile.getAbsolutePath()));

                            // Only projects whose names are wanted are recorded. When two
                            // directories hold the same project name, the later one found replaces
                            // the earlier one.
                            if (projectNamesToFind.contains(projectDescription.getName()))
                            {
                                referenceIndex.put(projectDescription.getName(), child);
                            }
                        }
                        catch (CoreException e)
                        {
                            // No project description found, still keep searching.
                            // Do nothing - just this directory will be skipped.
                        }
                    }
                }
            }
        }

        // now check that all projects were located.
        for (String referencedProjectName : projectNamesToFind)
        {
            File referencedProjectDirectory = referenceIndex.get(referencedProjectName);
            // An unresolved reference, or a path that is not a directory, produces a warning and
            // not a failure. The main import still goes ahead.
            if (referencedProjectDirectory == null || referencedProjectDirectory.isDirectory() == false)
            {
                callback.handleWarning(
                        NLS.bind(ProjectCoreMessages.projectImporter_msg_referencedProjectNotFound,
                                referencedProjectName, cmd.getProjectDescription().getName()),
                        0);
            }
            else
            {
                locations.add(Path.fromOSString(referencedProjectDirectory.getAbsolutePath()));
            }
        }

        return locations;
    }

    /**
     * Parses the 'importspec' file.
     * 
     * @param importSpecFile
     *            file to parse; may be null or non-existent.
     * @return parsed file content. May be null.
     */
    private ImportSpec parseImportSpec(File importSpecFile)
    {
        // A missing spec file gives null. Callers treat null as "no spec": references then come
        // from .project, and no extra files are copied.
        if (importSpecFile == null || importSpecFile.isFile() == false)
        {
            return null;
        }

        ImportSpec spec = new ImportSpec();

        try
        {
            // lazily create the parser.
            synchronized (this)
            {
                if (docBuilder == null)
                {
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    // do not resolve external entities or DTDs.
                    factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
                    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
                    factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
                    factory.setExpandEntityReferences(false);
                    docBuilder = factory.newDocumentBuilder();
                }
            }

            // The shared DocumentBuilder is used outside the lock. This code relies on the import
            // entry points being synchronized so that parsing is not concurrent.
            Document doc = docBuilder.parse(importSpecFile);
            Element root = doc.getDocumentElement();

            if (root == null)
            {
                return spec;
            }

            NodeList nodes = root.getChildNodes();

            for (int i = 0; i < nodes.getLength(); ++i)
            {
                Node node = nodes.item(i);

                if ("source".equals(node.getNodeName())) //$NON-NLS-1$
                {
                    IPath rootPath = getPathAttribute(node, "root"); //$NON-NLS-1$

                    // source root must begin with '..'.
                    if (rootPath.isEmpty() == true || "..".equals(rootPath.segment(0)) == false) //$NON-NLS-1$
                    {
                        throw new Exception(".ccsimportspec: expecting a <source>/root which begins with '..'"); //$NON-NLS-1$
                    }
                    File sourceRoot = new File(importSpecFile.getParentFile(), rootPath.toOSString());
                    parseImportSpecDirectory(sourceRoot, new Path("."), node, spec); //$NON-NLS-1$
                }
                else if ("references".equals(node.getNodeName())) //$NON-NLS-1$
                {
                    IPath searchRoot = Path.fromOSString(importSpecFile.getParentFile().getAbsolutePath());
                    NodeList childNodes = node.getChildNodes();

                    for (int j = 0; j < childNodes.getLength(); ++j)
                    {
                        Node childNode = childNodes.item(j);

                        if ("project".equals(childNode.getNodeName())) //$NON-NLS-1$
                        {
                            IPath referencedProjectPath = getPathAttribute(childNode, "path"); //$NON-NLS-1$

                            if (referencedProjectPath.isEmpty() == false)
                            {
                                // Reference paths are resolved against the directory that holds
                                // the .ccsimportspec file. Entries with no path are ignored.
                                spec.referencedProjectLocations.add(searchRoot.append(referencedProjectPath));
                            }
                        }
                    }
                }
            }
        }
        catch (Exception x)
        {
            // Any parse or validation error is logged without being rethrown. The partly filled
            // spec is returned, so the import continues with whatever was gathered.
            ProjectCorePlugin.log(null, x);
        }

        return spec;
    }

    /**
     * Parses a specification directory node.
     * 
     * @param dir
     *            directory being parsed
     * @param targetDirectory
     *            target path within the new project at which this directory (including its files and sub-directories)
     *            will be copied.
     * @param specNode
     *            specification node for the directory being parsed.
     * @param spec
     *            sementic specification (gathered from parsing all nodes).
     */
    @SuppressWarnings("nls")
    private void parseImportSpecDirectory(File dir,
            IPath targetDirectory,
            Node specNode,
            ImportSpec spec)
            throws Exception
    {
        if (dir == null || dir.isDirectory() == false)
        {
            // A bad directory throws an exception, which parseImportSpec catches and logs. The
            // spec gathered up to that point is still returned.
            throw new Exception(MessageFormat.format(".ccsimportspec: invalid directory ''{0}''",
                    (dir == null) ? null : dir.getAbsolutePath()));
        }

        List<String> filePatterns = new LinkedList<String>();
        Map<String, Node> directoryPatterns = new LinkedHashMap<String, Node>();
        boolean hasChildren = false;

        if (specNode != null)
        {
            NodeList childNodes = specNode.getChildNodes();

            for (int i = 0; i < childNodes.getLength(); ++i)
            {
                Node childNode = childNodes.item(i);

                if ("file".equals(childNode.getNodeName()))
                {
                    hasChildren = true;
                    String name = getStringAttribute(childNode, "name");

                    // A named file is always added, even if a regex in the same directory also
                    // matches it later. In that case the file appears twice in filesToCopy.
                    if (name != null)
                    {
                        spec.filesToCopy.add(new IProjectTemplate.FileData(new File(dir, name).toURI(),
                                targetDirectory,
                                IProjectTemplate.FileData.Action.COPY,
                                null));
                    }
                    String regex = getStringAttribute(childNode, "regex");

                    if (regex != null)
                    {
                        filePatterns.add(regex);
                    }
                }
                else if ("directory".equals(childNode.getNodeName()))
                {
                    hasChildren = true;
                    String name = getStringAttribute(childNode, "name");

                    if (name != null)
                    {
                        // A named directory is recursed into with its own node, and its target
                        // path is extended by the same name.
                        parseImportSpecDirectory(new File(dir, name), targetDirectory.append(name), childNode, spec);
                    }
                    String regex = getStringAttribute(childNode, "regex");

                    if (regex != null)
                    {
                        directoryPatterns.put(regex, childNode);
                    }
                }
            }
        }

        // short circuit if we know there is nothing more to search.
        if (hasChildren && filePatterns.isEmpty() && directoryPatterns.isEmpty())
        {
            return;
        }

        // search own file/directory listing.
        for (File childFile : dir.listFiles())
        {
            String childName = childFile.getName();

            if (childFile.isFile())
            {
                boolean doCopy = false;

                // A directory node with no file or directory children means the whole directory is
                // copied. Every file is taken, and every subdirectory is walked recursively.
                if (hasChildren == false)
                {
                    doCopy = true;
                }
                else
                {
                    for (String regex : filePatterns)
                    {
                        if (childName.matches(regex))
                        {
                            doCopy = true;
                            break;
                        }
                    }
                }

                if (doCopy)
                {
                    spec.filesToCopy.add(new IProjectTemplate.FileData(childFile.toURI(),
                            targetDirectory,
                            IProjectTemplate.FileData.Action.COPY,
                            null));
                }
            }
            else if (childFile.isDirectory())
            {
                Node childNode = null;
                boolean doCopy = false;

                if (hasChildren == false)
                {
                    doCopy = true;
                }
                else
                {
                    for (Map.Entry<String, Node> e : directoryPatterns.entrySet())
                    {
                        // The first regex that matches wins, in document order, and its node
                        // becomes the spec for the subdirectory. The whole name must match, as
                        // String.matches requires.
                        if (childName.matches(e.getKey()))
                        {
                            childNode = e.getValue();
                            doCopy = true;
                            break;
                        }
                    }
                }

                if (doCopy)
                {
                    // A matched subdirectory with a null childNode is treated as having no
                    // children, so all of its content is copied.
                    parseImportSpecDirectory(childFile, targetDirectory.append(childName), childNode, spec);
                }
            }
        }
    }

    /**
     * Processes the parsed import specification (if not null) and updates the project.
     * 
     * @param importSpec
     *            parsed import specification. May be null.
     * @param project
     *            project to update
     * @param callback
     *            handles callback events from the service (eg: errors).
     */
    private void processImportSpec(ImportSpec importSpec, IProject project, IServiceCallback callback)
            throws CoreException
    {
        if (importSpec == null)
        {
            return;
        }

        // add all resources which must be copied into the project.
        // referenced projects are handled by the caller.
        addCopiedResources(importSpec.filesToCopy, project, callback);
    }

    /**
     * Processes variables for the project.
     * <p>
     * Must be done post-migration to update variable values.
     * </p>
     * 
     * @param cmd
     *            project import command.
     * @param project
     *            project being imported
     */
    private void processVariables(ProjectImportCommand cmd, IProject project) throws CoreException
    {
        // The location rewrite applies only to projects copied into the workspace. A project
        // imported in place keeps its original location, so its references are already correct.
        if (cmd.copyIntoWorkspace == false)
        {
            return;
        }

        // replace all project-location references in path variables
        // and build variables with ORIGINAL_PROJECT_ROOT.
        IPathVariableManager pathVars = project.getPathVariableManager();
        IUserVarSupplier buildVars = CCorePlugin.getUserVarSupplier();
        // This flag is reused. It is first set for the path variables and then reset for each
        // build configuration.
        boolean needOriginalProjectRootVariable;

        // no point in doing this if we've already been executed for this project.
        if (pathVars.getURIValue(ProjectImporter.VAR__ORIGINAL_PROJECT_ROOT) != null)
        {
            // When ORIGINAL_PROJECT_ROOT is already defined, the rewrite has run on this project
            // before. Running it again would change nothing, because no value would still start
            // with PROJECT_LOC, and ORIGINAL_PROJECT_ROOT would only be set again.
            return;
        }

        // path variables.
        needOriginalProjectRootVariable = false;
        for (String name : pathVars.getPathVariableNames())
        {
            URI uriValue = pathVars.getURIValue(name);

            if (uriValue != null)
            {
                // The stored URI is turned into its user-editable form so that a prefix test on
                // the macro text can find the PROJECT_LOC reference.
                String pathValue = pathVars.convertToUserEditableFormat(uriValue.getPath(), false);

                if (pathValue.startsWith(REF__PROJECT_LOC))
                {
                    needOriginalProjectRootVariable = true;
                    // The PROJECT_LOC prefix is swapped for the ORIGINAL_PROJECT_ROOT reference
                    // and the rest of the text is kept. For example, a value of the PROJECT_LOC
                    // reference followed by "/lib" becomes the ORIGINAL_PROJECT_ROOT reference
                    // followed by "/lib". The copied project therefore still resolves to the files
                    // at the pre-import location.
                    pathValue = REF__ORIGINAL_PROJECT_ROOT + pathValue.substring(REF__PROJECT_LOC.length());
                    pathValue = pathVars.convertFromUserEditableFormat(pathValue, false);
                    try
                    {
                        pathVars.setURIValue(name, new URI(uriValue.getScheme(),
                                uriValue.getHost(), pathValue, uriValue.getFragment()));
                    }
                    catch (URISyntaxException e)
                    {
                        ProjectCorePlugin.log(e);
                    }
                }
            }
        }
        if (needOriginalProjectRootVariable)
        {
            // This variable is defined only when at least one path variable was rewritten, which
            // matches the documented rule for VAR__ORIGINAL_PROJECT_ROOT. Its value is the
            // pre-import location taken from the command.
            pathVars.setURIValue(VAR__ORIGINAL_PROJECT_ROOT, cmd.location.toFile().toURI());
        }

        // build variables and macros
        ICProjectDescription pd = CoreModel.getDefault().getProjectDescription(project);
        for (ICConfigurationDescription cd : pd.getConfigurations())
        {
            // The flag is reset for each configuration, so ORIGINAL_PROJECT_ROOT is created only
            // in configurations that have a rewritten macro.
            needOriginalProjectRootVariable = false;
            for (ICdtVariable macro : buildVars.getMacros(cd))
            {
                String pathValue = macro.getStringValue();

                if (pathValue != null && pathValue.startsWith(REF__PROJECT_ROOT))
                {
                    needOriginalProjectRootVariable = true;
                    // Only build macros that start with the PROJECT_ROOT reference are rewritten,
                    // and each is recreated in the same configuration with the same name and type.
                    // For example, a value of the PROJECT_ROOT reference followed by "/src"
                    // becomes the ORIGINAL_PROJECT_ROOT reference followed by "/src".
                    pathValue = REF__ORIGINAL_PROJECT_ROOT + pathValue.substring(REF__PROJECT_ROOT.length());
                    buildVars.createMacro(macro.getName(), macro.getValueType(), pathValue, cd);
                }
            }
            if (needOriginalProjectRootVariable)
            {
                buildVars.createMacro(VAR__ORIGINAL_PROJECT_ROOT, ICdtVariable.VALUE_PATH_DIR,
                        cmd.location.toString(), cd);
            }
        }
        // The build macro changes are saved through the project description only after every
        // configuration has been processed.
        CoreModel.getDefault().setProjectDescription(project, pd);
    }
    
    /**
     * Returns attribute of type string.
     * 
     * @param node
     *            XML node
     * @param name
     *            attribute name
     * @return attribute value; null if the attribute is missing.
     */
    private static String getStringAttribute(final Node node, final String name)
    {
        // This assumes the node is an element. Non-element nodes have null attributes, and the
        // callers only pass element nodes that were matched by name.
        final Node attr = node.getAttributes().getNamedItem(name);

        if (attr == null)
        {
            return null;
        }

        return attr.getNodeValue();
    }
    
    /**
     * Returns attribute of type Path.
     * If attribute is missing, an empty Path is returned.
     * @param node
     *            XML node
     * @param name
     *            attribute name
     * @return attribute value as a path.
     */
    private static IPath getPathAttribute(final Node node, final String name)
    {
        String StringAttr = getStringAttribute(node, name);
        if (StringAttr == null)
            return Path.EMPTY;
        return Path.fromOSString(StringAttr);
    }
}
