/*
 * Converts legacy .pjt project files into Eclipse CDT projects, one per file, inside a single
 * workspace operation started by run. For each file, doRun parses it and creates or replaces the
 * Eclipse project, either in place or as a copy inside the workspace. It then builds either a
 * standard make project or a managed build project with one configuration per PJT build
 * configuration. The managed path runs in a fixed order: configurations, toolchain initialization,
 * project references, source linking, then per-configuration option, file, link-order and
 * build-step migration, each step reading state that earlier ones left in the per-project Context.
 * Tool-specific behaviour is delegated to migration participants looked up by PJT tool name, and
 * every problem goes to a ModelChangeLogger whose findings decide the overall result.
 */
package com.ti.ccstudio.project.core.internal.legacy;

import com.ti.ccstudio.core.PathManager;
import com.ti.ccstudio.devicemodel.Device;
import com.ti.ccstudio.project.core.internal.ProjectCoreMessages;
import com.ti.ccstudio.project.core.internal.ProjectCorePlugin;
import com.ti.ccstudio.project.core.internal.build.CCSConfigurationBuildMacroSupplier;
import com.ti.ccstudio.project.core.internal.initializer.CCSInitializerCommand;
import com.ti.ccstudio.project.core.internal.tools.CodegenToolDiscoveryManager;
import com.ti.ccstudio.project.core.util.ProjectCoreUtils;
import com.ti.common.core.ICommonTypes;
import com.ti.common.project.core.OutputType;
import com.ti.common.project.core.OutputTypeReference;
import com.ti.common.project.core.Version;
import com.ti.common.project.core.internal.CommonProjectCorePlugin;
import com.ti.common.project.core.internal.legacy.ILegacyProjectMigrationParticipant;
import com.ti.common.project.core.internal.legacy.MacroContainingPath;
import com.ti.common.project.core.internal.model.ModelChangeLogger;
import com.ti.common.project.core.internal.options.ToolArgumentParser;
import com.ti.common.project.core.internal.settings.AConfigurationSettings;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URI;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.cdtvariables.CdtVariableException;
import org.eclipse.cdt.core.cdtvariables.ICdtVariable;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.make.core.IMakeBuilderInfo;
import org.eclipse.cdt.make.core.MakeBuilder;
import org.eclipse.cdt.make.core.MakeCorePlugin;
import org.eclipse.cdt.make.core.MakeProjectNature;
import org.eclipse.cdt.make.core.scannerconfig.ScannerConfigNature;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IAdditionalInput;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IInputType;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IOutputType;
import org.eclipse.cdt.managedbuilder.core.IProjectType;
import org.eclipse.cdt.managedbuilder.core.IResourceConfiguration;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.core.ManagedBuilderCorePlugin;
import org.eclipse.cdt.managedbuilder.core.ManagedCProjectNature;
import org.eclipse.cdt.managedbuilder.envvar.IBuildEnvironmentVariable;
import org.eclipse.cdt.managedbuilder.internal.core.Tool;
import org.eclipse.cdt.managedbuilder.internal.macros.BuildMacroProvider;
import org.eclipse.cdt.utils.cdtvariables.SupplierBasedCdtVariableSubstitutor;
import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IPathVariableManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * Restriction warnings are suppressed because the class works directly with CDT internal types
 * such as Tool and BuildMacroProvider.
 */
@SuppressWarnings("restriction")
public class LegacyProjectImporter
{
    /**
     * Name of the path variable and build macro used for the common source root when the
     * constructor was given no global root.
     */
    private static final String VAR__SRC_ROOT = "SRC_ROOT"; //$NON-NLS-1$
    /**
     * Pattern for the managed build project type id; createManagedMakeProject fills the
     * placeholder with the device's ISA family id.
     */
    private static final String FMT__PROJECT_TYPE = "com.ti.ccstudio.buildDefinitions.{0}.ProjectType"; //$NON-NLS-1$
    /**
     * Script names for configuration-level build steps, filled with the configuration name, e.g.
     * preBuildStep_Debug.bat, written to the project root.
     */
    private static final String FMT__PRE_BUILD_STEP_CMD = "preBuildStep_{0}.bat"; //$NON-NLS-1$
    private static final String FMT__POST_BUILD_STEP_CMD = "postBuildStep_{0}.bat"; //$NON-NLS-1$
    /**
     * Per-file script name built from the source file name and the configuration name, e.g.
     * main.c_customBuildStep_Debug.bat; the script is written into the source file's folder.
     */
    private static final String FMT__CUSTOM_BUILD_STEP_CMD = "{0}_customBuildStep_{1}.bat"; //$NON-NLS-1$
    /**
     * Matches a whole line that contains at least one ${NAME} reference whose name holds no
     * braces; flushLinesIntoScriptFile rewrites macro references only in lines that match.
     */
    private static final String RGX__MACRO_REFERENCE = ".*(?<=\\$)\\{[^\\{\\}]+\\}.*"; //$NON-NLS-1$
    /**
     * Folder names that mark the code generation tools directory directly below the ISA family
     * segment: exactly cgtools or cg_tools, or any name containing Code Generation Tools.
     */
    private static final String RGX__CGTOOLS_FOLDER = "(cgtools)|(cg_tools)|(.*Code Generation Tools.*)"; //$NON-NLS-1$
    /**
     * Ids and names for the resource custom build step tool; processFileSettings appends a random
     * number to each id so that every created tool, input type and output type gets a distinct id.
     */
    private static final String RCBS_TOOL_ID = "org.eclipse.cdt.managedbuilder.ui.rcbs"; //$NON-NLS-1$
    private static final String RCBS_TOOL_NAME = "Resource Custom Build Step"; //$NON-NLS-1$
    private static final String RCBS_INPUT_TYPE_ID = RCBS_TOOL_ID + ".inputtype"; //$NON-NLS-1$
    private static final String RCBS_INPUT_TYPE_NAME = RCBS_TOOL_NAME + " Input Type"; //$NON-NLS-1$
    private static final String RCBS_OUTPUT_TYPE_ID = RCBS_TOOL_ID + ".outputtype"; //$NON-NLS-1$
    private static final String RCBS_OUTPUT_TYPE_NAME = RCBS_TOOL_NAME + " Output Type"; //$NON-NLS-1$
    /**
     * Key put into the initializer argument map so that initializers can tell, through
     * importingLegacyProject, that they are running during a legacy import.
     */
    private static final String ARG__IMPORTING_LEGACY_PROJECT = "IMPORTING_LEGACY_PROJECT"; //$NON-NLS-1$
    private static final String EMPTY_STRING = ""; //$NON-NLS-1$
    private static final String SEMICOLON = ";"; //$NON-NLS-1$
    private static final String UNDERSCORE = "_"; //$NON-NLS-1$

    /**
     * Unchecked error for conditions that abort the import of one project; when it is raised
     * inside the per-project try, doRun logs its message and moves on to the next PJT file.
     */
    public static class ImportException
        extends RuntimeException
    {
        public ImportException(String msg)
        {
            super(msg);
        }

        public ImportException(Exception x)
        {
            super(x);
        }
    }

    /**
     * Per-project state shared by the migration steps of one PJT file. The final fields are fixed
     * at creation; the mutable ones are filled later in a set order: the tool and build definition
     * versions by createManagedMakeProject before the configurations are initialized, and the
     * common root and its variable name by createCommonRootPathVariable the first time a step
     * needs a root.
     */
    class Context
    {
        public final PJTFileParser pjt;
        public final IProject project;
        public final Device device;
        public final ModelChangeLogger logger;
        /**
         * Filled by processSources, mapping each PJT source entry to the linked or contained file
         * it became; processFileSettings and determineRelativePathOrigin read it later.
         * Project-relative sources that are not buildable are never put here.
         */
        public final Map<String, IFile> sourceNamesToResolvedFiles = new HashMap<String, IFile>();
        /**
         * Relative sources that lead outside the project, kept in PJT order; the second pass of
         * processSources derives the common root from them and links each one under it.
         */
        public final Set<String> externalRelativeSources = new LinkedHashSet<String>();
        public Version codegenToolVersion;
        public Version buildDefinitionVersion;
        public IPath commonRoot;
        public String commonRootVarName;

        public Context(PJTFileParser pjt, IProject project, Device device, ModelChangeLogger logger)
        {
            this.pjt = pjt;
            this.project = project;
            this.device = device;
            this.logger = logger;
        }
    }

    /**
     * PJT files to import, handled in array order by doRun.
     */
    private final File[] pjtFiles;
    /**
     * Optional per-file code generation tool version; the map may be null, and a missing entry
     * falls back to the highest tool version available for the ISA family.
     */
    private final Map<File, Version> pjtFilesToCodegenVersions;
    private final boolean copyIntoWorkspace;
    private final boolean createSubdirectory;
    private final boolean overwrite;
    /**
     * When non-null, replaces the common root derived from the sources; every derived root must
     * lie inside it, or createCommonRootPathVariable fails the import of that project.
     */
    private final IPath globalCommonRoot;
    private final String globalCommonRootVarName;
    /**
     * Set per PJT file in doRun when a logical subdirectory is used; it is the project name as a
     * path, and its segment count drives the ../ offsets added to build locations and script
     * folders.
     */
    private IPath logicalSubdirectory;
    /**
     * Last project created, published only after a run in which no project logged problems.
     */
    private IProject migratedProject;

    /*
     * ================================================================================
     * PUBLIC INTERFACE
     * ================================================================================
     */

    public LegacyProjectImporter(File[] pjtFiles, Map<File, Version> pjtFilesToCodegenVersions,
            String commonRootVarName, IPath commonRoot, boolean copyIntoWorkspace, boolean createSubdirectory,
            boolean overwrite)
    {
        this.pjtFiles = pjtFiles;
        this.pjtFilesToCodegenVersions = pjtFilesToCodegenVersions;
        this.globalCommonRoot = commonRoot;
        this.globalCommonRootVarName = commonRootVarName;
        this.copyIntoWorkspace = copyIntoWorkspace;
        // A logical subdirectory only applies when the sources stay in place, so copying into the
        // workspace forces it off; later checks of !copyIntoWorkspace && createSubdirectory
        // therefore reduce to createSubdirectory.
        this.createSubdirectory = !copyIntoWorkspace && createSubdirectory;
        this.overwrite = overwrite;
    }

    /**
     * Runs the whole import as one workspace operation, so resource changes are batched, and
     * returns true only when no imported project logged a problem. A null monitor is replaced by a
     * no-op one.
     */
    public boolean run(IProgressMonitor monitor)
        throws CoreException
    {
        if (monitor == null)
            monitor = new NullProgressMonitor();

        // One-element array so that the anonymous runnable can hand doRun's result back to this
        // method.
        final boolean[] success = new boolean[] {true};
        ResourcesPlugin.getWorkspace().run(new IWorkspaceRunnable() {
            @Override
            public void run(IProgressMonitor monitor)
                throws CoreException
            {
                // The monitor used here is the one the workspace passes into the runnable, which
                // shadows the outer parameter.
                success[0] = doRun(monitor);
            }
        }, monitor);
        return success[0];
    }

    /**
     * Returns the last imported project after a run with no logged problems, or null otherwise;
     * with several PJT files only the last one is kept.
     */
    public IProject getMigratedProject()
    {
        return migratedProject;
    }

    /*
     * ================================================================================
     * PRIVATE HELPERS
     * ================================================================================
     */

    private boolean doRun(IProgressMonitor monitor)
        throws CoreException
    {
        // Imports each PJT file in turn; a failure inside one project's migration is logged and
        // does not stop the next file. success turns false once any project's logger found
        // problems, and project ends up as the last project created.
        boolean success = true;
        IProject project = null;
        // Three work units per file: one for creating the Eclipse project, one for building the
        // make or managed project, and one for the final refresh.
        monitor.beginTask(ProjectCoreMessages.legacyProjectImporter_task_migrating, 3 * pjtFiles.length);
        try
        {
            for (File pjtFile : pjtFiles)
            {
                // Cancelling stops before the next file; projects already created remain in the
                // workspace.
                if (monitor.isCanceled())
                    break;

                // Parsing here and createEclipseProject below run outside the per-project try, so
                // their exceptions, including the ImportException for a folder already in use or
                // an existing project, end the whole run rather than just this file.
                PJTFileParser pjt = PJTFileParser.fullParse(pjtFile);
                monitor.subTask(NLS.bind(ProjectCoreMessages.legacyProjectImporter_task_migratingProject,
                        pjt.getProjectName()));

                //Determine the logical subdirectory for the project, if necessary
                if (!copyIntoWorkspace && createSubdirectory)
                {
                    // Uses the project name as the logical subdirectory and hands it to the parser
                    // before any paths are resolved.
                    logicalSubdirectory = PJTFileParser.createPath(pjt.getProjectName());
                    pjt.setUseLogicalSubdirectory(logicalSubdirectory);
                }

                //Create the Eclipse project
                project = createEclipseProject(pjtFile, pjt, new SubProgressMonitor(monitor, 1));
                // The logger is created per project and also given to the parser, so parser
                // messages land in the same report as the migration's own.
                ModelChangeLogger logger = new ModelChangeLogger(project);
                pjt.setLogger(logger);

                try
                {
                    //Check if the device is known
                    Device device = Device.getInstance(pjt.getCPUFamily());
                    // An unknown CPU family leaves the Eclipse project created but without natures
                    // or settings; only an error is logged.
                    if (device == null)
                    {
                        logger.logError(NLS.bind(ProjectCoreMessages.legacyProjectImporter_msg_unknownDevice,
                                pjt.getCPUFamily()));
                        // Continuing here still runs the finally block, so the logger records the
                        // error and is disposed.
                        continue;
                    }
                    // The PJT project type decides the conversion: External becomes a standard
                    // make project, Executable and Library become managed build projects, and
                    // anything else is logged as an error with the project left as created.
                    Context ctx = new Context(pjt, project, device, logger);
                    //Convert and setup the new project based on its type
                    //-Standard Make Project
                    if ("External".equals(pjt.getProjectType()))
                    {
                        //Standard Eclipse Make
                        createStandardMakeProject(ctx, new SubProgressMonitor(monitor, 1));
                    }
                    //-CDT Managed Make Project
                    else if ("Executable".equals(pjt.getProjectType())
                            || "Library".equals(pjt.getProjectType()))
                    {
                        createManagedMakeProject(ctx, new SubProgressMonitor(monitor, 1));
                    }
                    else
                    {
                        logger.logError(NLS.bind(
                                ProjectCoreMessages.legacyProjectImporter_msg_unknownProjectType,
                                pjt.getProjectType()));
                    }
                    //Give the Eclipse builder a chance to handle any generated files
                    project.refreshLocal(IResource.DEPTH_INFINITE, new SubProgressMonitor(monitor, 1));

                    ProjectCoreUtils.disableCodan(project);
                }
                catch (ImportException ix)
                {
                    logger.logError(ix.getLocalizedMessage());
                }
                catch (PJTFileParser.PJTParsingException ppx)
                {
                    logger.logError(ppx.getLocalizedMessage());
                }
                catch (Exception x)
                {
                    //Handle unexpected error conditions
                    logger.logError(x);
                }
                finally
                {
                    // Evaluated before dispose so that each project's problems are counted; once
                    // false, success stays false for the rest of the run.
                    success = success && !logger.problemsFound();

                    //Write out any diagnostic or error messages
                    logger.dispose();
                }
            }
        }
        finally
        {
            monitor.done();
        }

        // migratedProject is published only after a run in which every file succeeded, and then
        // holds the last project created.
        if (success)
            migratedProject = project;
        return success;
    }

    /**
     * Creates and opens the Eclipse project for one PJT file, either in place at the PJT folder or
     * as a copy inside the workspace, and returns it refreshed. It refuses a folder that already
     * holds Eclipse or CDT metadata files, and refuses an existing project or an existing
     * workspace folder unless overwriting is enabled.
     */
    private IProject createEclipseProject(File file, PJTFileParser pjt, IProgressMonitor monitor)
        throws CoreException
    {
        final IWorkspace workspace = ResourcesPlugin.getWorkspace();
        final String projectName = pjt.getProjectName();

        // Five units are reserved; the steps below consume four of them when copying (create,
        // copy, open, refresh) and three otherwise.
        monitor.beginTask(EMPTY_STRING, 5);
        try
        {
            //Make sure that the source directory is not already in use
            if (new File(pjt.getProjectLocation(), ".project").isFile() //$NON-NLS-1$
                    || new File(pjt.getProjectLocation(), ".cdtbuild").isFile() //$NON-NLS-1$
                    || new File(pjt.getProjectLocation(), ".cdtproject").isFile() //$NON-NLS-1$
                    || new File(pjt.getProjectLocation(), ".ccsproject").isFile()) //$NON-NLS-1$
                throw new ImportException(
                        NLS.bind(
                                ProjectCoreMessages.legacyProjectImporter_xpt_dirInUse,
                                pjt.getProjectLocation()));

            //Delete the project (if it already exists and overwriting was enabled)
            final IProject project = workspace.getRoot().getProject(projectName);
            // The description is created up front; only the in-place branch gives it an explicit
            // location.
            final IProjectDescription pd = workspace.newProjectDescription(projectName);
            if (project.exists())
            {
                if (!overwrite)
                    throw new ImportException(NLS.bind(
                            ProjectCoreMessages.legacyProjectImporter_xpt_projectExists,
                            projectName));
                // The existing project is removed from the workspace but its files stay on disk,
                // which is why the copy branch below checks the workspace folder separately.
                project.delete(IResource.NEVER_DELETE_PROJECT_CONTENT, null);
            }
            // Default location the project would have inside the workspace root, e.g.
            // <workspace>/<projectName>; used both to detect leftovers when copying and to decide
            // whether an in-place project needs an explicit location.
            File destinationLocationFile = workspace.getRoot().getLocation().append(projectName).toFile();
            if (copyIntoWorkspace)
            {
                if (destinationLocationFile.exists())
                {
                    if (!overwrite)
                        throw new ImportException(NLS.bind(
                                ProjectCoreMessages.legacyProjectImporter_xpt_dirExists,
                                projectName, destinationLocationFile));
                    else
                    {
                        //Clean up the existing directory
                        delete(destinationLocationFile);
                    }
                }

                //Create the project in the workspace
                project.create(pd, new SubProgressMonitor(monitor, 1));

                //Copy the project contents from its original location
                IFileStore sourceStore = EFS.getStore(pjt.getProjectLocation().toURI());
                // The whole PJT folder is copied into the new project's location with
                // EFS.OVERWRITE, so files that project.create already wrote there are replaced.
                IFileStore targetStore = EFS.getStore(project.getLocationURI());
                sourceStore.copy(targetStore, EFS.OVERWRITE, new SubProgressMonitor(monitor, 1));

                //Delete extraneous resources that belong to other projects
                final File pjtFile = pjt.getPJTFile();
                // A PJT folder may hold several projects, so every other .pjt file copied along is
                // deleted. listFiles is used only for its filter callback; the filter always
                // returns false, so the returned array is empty and ignored.
                project.getLocation().toFile().listFiles(new FileFilter()
                {
                    @Override
                    public boolean accept(File file)
                    {
                        if (file.isFile() && file.getName().endsWith(".pjt") //$NON-NLS-1$
                                && !file.getName().equals(pjtFile.getName()))
                        {
                            file.delete();
                        }
                        return false;
                    }
                });
            }
            else
            {
                URI locationURI = pjt.getProjectLocation().toURI();
                // Only a PJT folder that differs from the default workspace location gets an
                // explicit location URI; a PJT that already sits at <workspace>/<name> yields a
                // normally located project.
                if (!destinationLocationFile.toURI().equals(locationURI))
                    pd.setLocationURI(locationURI);

                project.create(pd, new SubProgressMonitor(monitor, 1));
            }

            //Open the project prior to modifying it
            project.open(new SubProgressMonitor(monitor, 1));

            //Give the Eclipse builder a chance to handle any generated files
            project.refreshLocal(IResource.DEPTH_INFINITE, new SubProgressMonitor(monitor, 1));

            return project;
        }
        finally
        {
            monitor.done();
        }
    }

    /**
     * Turns the project into a standard make project that runs gmake with the arguments stored for
     * the external makefile, then links and filters its sources through processSources.
     */
    private void createStandardMakeProject(Context ctx, IProgressMonitor monitor)
        throws Exception
    {
        monitor.beginTask(EMPTY_STRING, 2);
        try
        {
            //Register the nature
            CCorePlugin.getDefault().convertProjectToCC(ctx.project, new SubProgressMonitor(monitor, 1),
                    MakeCorePlugin.MAKE_PROJECT_ID);
            MakeProjectNature.addNature(ctx.project, new SubProgressMonitor(monitor, 1));
            ScannerConfigNature.addScannerConfigNature(ctx.project);

            //Configure the builder
            IMakeBuilderInfo buildInfo = MakeCorePlugin.createBuildInfo(ctx.project, MakeBuilder.BUILDER_ID);

            //Find external Makefile
            String configName = ctx.pjt.getBuildConfigurationNames().get(0);
            // Only the first PJT build configuration is consulted; its custom build command for
            // the makefile supplies the make arguments.
            String makefile = ctx.pjt.getExternalMakefile();
            String command = ctx.pjt.getFileCustomBuildCmdSetting(makefile, configName);

            //Adjust command and build properties
            String buildLocation = "${project_loc}/"; //$NON-NLS-1$
            // Strips a leading gmake and one whitespace character so only the arguments remain,
            // e.g. gmake -f proj.mak all becomes -f proj.mak all; the command itself is replaced
            // by a gmake path relative to ${eclipse_home}.
            String arguments = command.replaceFirst("^gmake\\s", ""); //$NON-NLS-1$ //$NON-NLS-2$
            command = "${eclipse_home}/../utils/gmake/gmake"; //$NON-NLS-1$
            // With a logical subdirectory the project root sits below the real source folder, so
            // one ../ is added per subdirectory segment, e.g. a one-segment name gives
            // ${project_loc}/../.
            if (!copyIntoWorkspace && createSubdirectory)
            {
                StringBuilder sb = new StringBuilder(buildLocation);
                for (int i = 0; i < logicalSubdirectory.segmentCount(); i++)
                    sb.append("../"); //$NON-NLS-1$
                buildLocation = sb.toString();
            }
            // The default build command is turned off so that the command, arguments and location
            // set next take effect.
            buildInfo.setUseDefaultBuildCmd(false);
            buildInfo.setBuildAttribute(IMakeBuilderInfo.BUILD_COMMAND, command);
            buildInfo.setBuildAttribute(IMakeBuilderInfo.BUILD_ARGUMENTS, arguments);
            buildInfo.setBuildAttribute(IMakeBuilderInfo.BUILD_LOCATION, buildLocation);

            //Handle source contents
            processSources(ctx, new SubProgressMonitor(monitor, 1));
        }
        finally
        {
            monitor.done();
        }
    }

    /**
     * Builds a managed build project: adds the natures, creates the build model from the ISA
     * family's project type, then runs the migration steps in an order where each relies on the
     * ones before. Configurations must exist and the tool version must be settled before
     * initialization, and sources must be linked before settings are migrated, because that step
     * reads the resolved files and the common root.
     */
    private void createManagedMakeProject(Context ctx, IProgressMonitor monitor)
        throws Exception
    {
        monitor.beginTask(EMPTY_STRING, 5);
        try
        {
            //Register the nature
            CCorePlugin.getDefault().convertProjectToCC(ctx.project, new SubProgressMonitor(monitor, 1),
                    ManagedBuilderCorePlugin.MANAGED_MAKE_PROJECT_ID);
            ManagedCProjectNature.addManagedNature(ctx.project, new SubProgressMonitor(monitor, 1));
            ManagedCProjectNature.addManagedBuilder(ctx.project, new SubProgressMonitor(monitor, 1));

            //Find generic project type
            String projectTypeId = MessageFormat.format(FMT__PROJECT_TYPE, ctx.device.getISAFamily().getId());
            IProjectType projectType = ManagedBuildManager.getProjectType(projectTypeId);

            //Setup project model
            IManagedBuildInfo buildInfo = ManagedBuildManager.createBuildInfo(ctx.project);
            ManagedBuildManager.createManagedProject(ctx.project, projectType);
            ManagedBuildManager.setNewProjectVersion(ctx.project);
            buildInfo.setValid(true);
            // A non-OK status from initializing the build info container is only logged; the
            // import carries on.
            IStatus initResult = ManagedBuildManager.initBuildInfoContainer(ctx.project);
            if (initResult.getCode() != IStatus.OK)
                ProjectCorePlugin.log(initResult);

            //Generate build configurations from the discovered PJT build configurations
            createBuildConfigurations(buildInfo, ctx);

            //Seed the build configurations with the specific code generation tool version required
            if (pjtFilesToCodegenVersions != null)
                ctx.codegenToolVersion = pjtFilesToCodegenVersions.get(ctx.pjt.getPJTFile());
            // A version chosen for this PJT file wins; otherwise the highest version available for
            // the ISA family is used. Both versions must be settled before
            // initializeBuildConfigurations, which passes the tool version to the initializers.
            if (ctx.codegenToolVersion == null)
                ctx.codegenToolVersion = CodegenToolDiscoveryManager.INSTANCE.getHighestAvailableToolVersion(
                        ctx.device.getISAFamily(),
                        ICommonTypes.ToolChain.TI);

            // The build definition version is derived from the tool version and is later embedded
            // in the compiler's directory-mode option value by setOptionSettings.
            ctx.buildDefinitionVersion = CodegenToolDiscoveryManager.INSTANCE.getBuildDefinitionVersion(
                    ctx.device.getISAFamily(), ctx.codegenToolVersion);
            initializeBuildConfigurations(buildInfo, ctx);

            //Initialize project references
            processDependencies(buildInfo, ctx);

            //Handle project contents
            processSources(ctx, new SubProgressMonitor(monitor, 1));

            //Migrate the remaining common settings from each PJT build configuration
            processBuildConfigurationSettings(buildInfo, ctx, new SubProgressMonitor(monitor, 1));

            //Flush the changes to the .cdtbuild file
            ManagedBuildManager.saveBuildInfo(ctx.project, true);
        }
        finally
        {
            monitor.done();
        }
    }

    /**
     * Creates one managed configuration per PJT build configuration, each copied from the project
     * type's configuration with the same name (ignoring case) or else from its first
     * configuration. The first configuration created becomes the default.
     */
    private void createBuildConfigurations(IManagedBuildInfo buildInfo, Context ctx)
        throws CoreException
    {
        for (String buildConfigurationName : ctx.pjt.getBuildConfigurationNames())
        {
            //Generate build configuration content directory
            IManagedProject project = buildInfo.getManagedProject();
            IFolder buildFolder = project.getOwner().getProject().getFolder(buildConfigurationName);
            File buildFolderFile = buildFolder.getLocation().toFile();
            // The configuration's folder is named after it; an existing resource of that name that
            // is not a directory only triggers a warning.
            if (buildFolder.exists())
            {
                if (!buildFolderFile.isDirectory())
                    ctx.logger.logWarning(NLS.bind(
                            ProjectCoreMessages.legacyProjectImporter_msg_buildConfigNameTaken,
                            buildConfigurationName));
            }
            else if (buildFolderFile.exists())
            {
                //The directory exists but CDT cannot detect it for some reason
                if (!buildFolderFile.isDirectory())
                {
                    ctx.logger.logWarning(NLS.bind(
                            ProjectCoreMessages.legacyProjectImporter_msg_buildConfigNameTaken,
                            buildConfigurationName));
                }
                else
                {
                    // Here a directory exists on disk under a name that the workspace folder
                    // resource does not match, so the workspace cannot see it.
                    ctx.logger.logNote(NLS.bind(
                            ProjectCoreMessages.legacyProjectImporter_msg_buildConfigNameMismatch,
                            buildConfigurationName));
                    // Renaming the canonical file to the requested name gives the on-disk folder
                    // the spelling used in the PJT file, e.g. debug becomes Debug on a
                    // case-insensitive file system, after which a refresh lets the folder resource
                    // find it. An IOException from canonicalization leaves things as they were.
                    try
                    {
                        //Refresh buildFolder to detect the existing directory
                        buildFolderFile.getCanonicalFile().renameTo(buildFolderFile);
                        buildFolder.refreshLocal(IResource.DEPTH_ZERO, null);
                    }
                    catch (IOException x)
                    {
                        //Ignore and let CDT complain appropriately
                    }
                }
            }

            //Find a suitable configuration on which to base the new configuration
            IConfiguration baseConfiguration = project.getProjectType().getConfigurations()[0];
            // Case-insensitive match, so a PJT configuration named debug reuses a project type
            // configuration named Debug; the first match wins.
            for (IConfiguration c : project.getProjectType().getConfigurations())
            {
                if (c.getName().equalsIgnoreCase(buildConfigurationName))
                {
                    baseConfiguration = c;
                    break;
                }
            }

            //Instantiate the new configuration
            IConfiguration newConfiguration = project.createConfiguration(baseConfiguration,
                    CTIProjectCoreUtils.generateChildId(baseConfiguration));

            //Initialize the new configuration
            newConfiguration.setName(buildConfigurationName);
            // The artifact name is reset to the project default; a linker or archiver output file
            // option later overrides it in setOptionSettings.
            newConfiguration.setArtifactName(project.getDefaultArtifactName());

            //Set the default build configuration to the first configuration in the PJT file
            if (buildInfo.getDefaultConfiguration() == null)
                buildInfo.setDefaultConfiguration(newConfiguration);
        }
    }

    /**
     * Builds one argument map from the project type and context, and passes it to the project
     * initializer and then to each configuration's initializer. After each configuration is
     * initialized, every applicable participant for a PJT tool name gets to set up its own tool in
     * it.
     */
    private void initializeBuildConfigurations(IManagedBuildInfo buildInfo, Context ctx)
    {
        //Compile the initialization arguments
        OutputTypeReference outputType = null;
        if ("Library".equals(ctx.pjt.getProjectType())) //$NON-NLS-1$
            outputType = OutputType.STATIC_LIBRARY.createReference();
        else
            outputType = OutputType.EXECUTABLE.createReference();
        // Endianness is left unknown and the output format fixed to COFF; ctx.codegenToolVersion
        // must already be set, which createManagedMakeProject ensures.
        Map<String, Object> args = CCSInitializerCommand.createArguments(outputType, ctx.device,
                ICommonTypes.Endianness.UNKNOWN, ctx.codegenToolVersion, ICommonTypes.OutputFormat.COFF);

        //Mark the initialization as part of a legacy project import
        args.put(ARG__IMPORTING_LEGACY_PROJECT, Boolean.TRUE);

        //Let the builder initialize the configurations in the project
        CommonProjectCorePlugin.getDefault().getProjectInitializer(buildInfo.getManagedProject())
                .initialize(args);

        for (IConfiguration configuration : buildInfo.getManagedProject().getConfigurations())
        {
            //Let the builder initialize the configuration
            CommonProjectCorePlugin.getDefault().getConfigurationInitializer(configuration)
                    .initialize(args);

            //Let the registered migration participants initialize their tool(s) in the configuration
            for (String toolName : ctx.pjt.getToolNames())
            {
                ILegacyProjectMigrationParticipant participant = getMigrationParticipant(toolName, ctx);
                if (participant != null)
                    participant.initializeConfiguration(configuration, ctx.pjt.getPJTFile());
            }
        }
    }

    /**
     * Adds a project reference for each PJT dependency, and for library dependencies wires each
     * host configuration to the library's configuration and output file. Dependency entries that
     * do not resolve to a PJT file are logged as errors and skipped.
     */
    private void processDependencies(IManagedBuildInfo buildInfo, Context ctx)
        throws CoreException
    {
        //Flush the changes to the .cdtbuild file
        ManagedBuildManager.saveBuildInfo(ctx.project, true);

        // A null list means the PJT declares no dependencies.
        List<String> dependencies = ctx.pjt.getProjectDependencies();
        if (dependencies == null)
            return;

        for (String dependency : dependencies)
        {
            //Scan PJT file of referenced project in order to determine its name
            IPath dependencyPath = ctx.pjt.resolveToAbsolutePath(dependency);
            File dependencyPJTFile = dependencyPath.toFile();
            // The dependency entry is resolved against the PJT and must name a PJT file; its
            // project name, not its path, identifies the referenced workspace project.
            if (!PJTFileParser.isPJTFile(dependencyPJTFile))
            {
                ctx.logger.logError(NLS.bind(
                        ProjectCoreMessages.legacyProjectImporter_msg_unresolvedProjectDependency,
                        dependency));
                continue;
            }
            // The dependency is parsed only to learn its project name, type and tool settings; the
            // referenced project itself is not imported here.
            PJTFileParser dependencyPJT = PJTFileParser.fullParse(dependencyPJTFile, ctx.logger);
            String referencedProjectName = dependencyPJT.getProjectName();

            //Add the Project Reference to the project description
            IProject referencedProject = addReferencedProject(ctx.project, referencedProjectName);

            //Create build references
            if ("Library".equals(dependencyPJT.getProjectType())) //$NON-NLS-1$
            {
                for (IConfiguration configuration : buildInfo.getManagedProject().getConfigurations())
                {
                    try
                    {
                        // Configurations that exclude the dependency from the build or turn off
                        // auto-linking keep only the project reference, with no configuration
                        // reference or library option.
                        if (ctx.pjt.getDependencyExcludeFromBuildSetting(dependency, configuration.getName())
                                || !ctx.pjt.getDependencyAutoLinkSetting(dependency, configuration.getName()))
                        {
                            continue;
                        }

                        //Create configuration reference for the host configuration
                        boolean doMatchConfigurationName = ctx.pjt.getDependencyMatchConfigNameSetting(
                                dependency, configuration.getName());
                        // The referenced configuration defaults to the host configuration's name.
                        // With name matching on, the host name is stored as the reference instead,
                        // and the library path later uses ${ConfigName} so it follows whichever
                        // configuration is building.
                        String referencedConfigName = ctx.pjt.getDependencyConfigSetting(dependency,
                                configuration.getName());
                        if (referencedConfigName == null)
                            referencedConfigName = configuration.getName();
                        Map<IProject, AConfigurationSettings.ConfigurationReference> dependenciesSetting = CTIProjectCoreUtils
                                .getDependencies(configuration);
                        if (doMatchConfigurationName)
                            dependenciesSetting.put(referencedProject, new AConfigurationSettings.ConfigurationReference(
                                    configuration.getName()));
                        else
                            dependenciesSetting.put(referencedProject, new AConfigurationSettings.ConfigurationReference(
                                    referencedConfigName));
                        CTIProjectCoreUtils.setDependencies(dependenciesSetting, configuration);

                        //Create a direct link to the correct library in the output directory of the
                        //referenced project
                        ITool linkerTool = CTIProjectCoreUtils.getLinkerTool(configuration.getToolChain());
                        // The library's output file comes from the dependency's own Archiver
                        // option settings, parsed with the option names of the host's linker tool.
                        String outputFile = getOutputFileOptionSetting(linkerTool, referencedConfigName,
                                dependencyPJT);
                        if (outputFile != null)
                        {
                            IPath outputFilePath = resolveToBuildDirRelativePath(outputFile,
                                    MacroContainingPath.EMPTY, referencedConfigName, dependencyPJT);
                            // A relative output path is placed under the referenced configuration
                            // folder, and the referenced project's root is added to the linker
                            // search path; e.g. an output resolving to app.lib with name matching
                            // becomes ${ConfigName}/app.lib, searched from ${workspace_loc:/Dep}.
                            // Absolute or macro paths are used as they are.
                            if (!isAbsolutePathOrMacroRef(outputFilePath))
                            {
                                if (doMatchConfigurationName)
                                {
                                    outputFilePath = PJTFileParser.createPath("${ConfigName}") //$NON-NLS-1$
                                            .append(outputFilePath);
                                }
                                else
                                {
                                    outputFilePath = PJTFileParser.createPath(referencedConfigName)
                                            .append(outputFilePath);
                                }
                                CTIProjectCoreUtils.setBuildOption(
                                        linkerTool,
                                        CTIProjectCoreUtils.getLinkerSearchPathOption(linkerTool),
                                        new StringBuilder("${workspace_loc:/").append(referencedProjectName) //$NON-NLS-1$
                                                .append("}") //$NON-NLS-1$
                                                .toString());
                            }
                            // The library option receives the path whether or not it was made
                            // configuration-relative above.
                            CTIProjectCoreUtils.setBuildOption(
                                    linkerTool,
                                    ProjectCoreUtils.getLibraryOption(linkerTool),
                                    outputFilePath.toString());
                        }
                    }
                    catch (BuildException bx)
                    {
                        // A build error affects only this configuration; the loop moves on to the
                        // next one.
                        ProjectCorePlugin.log(bx);
                    }
                }
            }
        }
    }

    /**
     * Turns every PJT source entry into a project file: in-project sources are used as they are,
     * others become linked resources, and relative sources outside the project are linked under a
     * common root derived from them. Afterwards it excludes from all configurations each buildable
     * in-project file the PJT does not list, and logs listed in-project sources that were not
     * found.
     */
    private void processSources(Context ctx, IProgressMonitor monitor)
        throws CoreException
    {
        // Project-relative URIs of the in-project sources, later reduced to those never found on
        // disk.
        final Set<URI> containedSources = new LinkedHashSet<URI>();
        List<String> sources = ctx.pjt.getProjectSources();
        if (sources == null)
            return;

        monitor.beginTask(EMPTY_STRING, sources.size());
        try
        {
            //Create linked resources for all referenced project files (or for resources in a common
            //ancestor folder, depending on the user's configuration)
            //-FIRST PASS: Handle absolute, CGT-relative, project-relative and macro-based paths
            for (String source : sources)
            {
                monitor.subTask(NLS.bind(ProjectCoreMessages.legacyProjectImporter_task_migratingFile,
                        source));

                //Handle absolute links
                IPath sourcePath = PJTFileParser.createPath(source);
                // Classification order matters: absolute paths first, then paths inside the code
                // generation tools folder, then paths inside the project, then ${MACRO}-rooted
                // paths; the rest are deferred as external relative paths.
                if (sourcePath.isAbsolute())
                {
                    ctx.sourceNamesToResolvedFiles.put(source, createLinkedResource(sourcePath, null, null,
                            ctx));
                    continue;
                }

                //Handle CGT-relative paths
                sourcePath = resolveToCodegenToolDirRelativePath(source, ctx);
                // resolveToCodegenToolDirRelativePath only returns a relative path when the source
                // lies inside the tools folder, so a relative result here is tools-relative, e.g.
                // lib/rts.lib, and is linked under CG_TOOL_ROOT.
                if (!isAbsolutePathOrMacroRef(sourcePath))
                {
                    //Link to CGT runtime library
                    String variable = "CG_TOOL_ROOT"; //$NON-NLS-1$
                    ctx.sourceNamesToResolvedFiles.put(source, createLinkedResource(sourcePath, variable,
                            null, ctx));
                    ctx.logger.logWarning(NLS.bind(
                            ProjectCoreMessages.legacyProjectImporter_msg_cgtResourceLinked,
                            sourcePath.lastSegment(), variable));
                    continue;
                }

                //Handle project-relative paths
                sourcePath = ctx.pjt.resolveToProjectRelativePath(source);
                // A relative result here means the source lies inside the project; no link is
                // created, and non-buildable files are skipped entirely.
                if (!isAbsolutePathOrMacroRef(sourcePath))
                {
                    IFile containedSource = ctx.project.getFile(sourcePath);
                    if (!isBuildable(containedSource, ctx))
                        continue;

                    //Correct any case-insensitive filename errors
                    if (!containedSource.exists())
                    {
                        // Same canonical-rename refresh as in createBuildConfigurations, here for
                        // a file whose on-disk spelling differs from the PJT entry.
                        File containedSourceFile = containedSource.getLocation().toFile();
                        if (containedSourceFile.exists())
                        {
                            //The file exists but CDT cannot detect it for some reason
                            ctx.logger.logNote(NLS.bind(
                                    ProjectCoreMessages.legacyProjectImporter_msg_resourceNameMismatch,
                                    source));
                            try
                            {
                                //Refresh containedSource to detect the existing file
                                containedSourceFile.getCanonicalFile().renameTo(containedSourceFile);
                                containedSource.refreshLocal(IResource.DEPTH_ZERO, null);
                            }
                            catch (IOException x)
                            {
                                //Ignore and let CDT complain appropriately
                            }
                        }
                    }
                    ctx.sourceNamesToResolvedFiles.put(source, containedSource);
                    // Recorded as a project-relative URI so the resource visitor below can match
                    // it against the files it finds.
                    containedSources.add(URI.create(sourcePath.toString()));
                    continue;
                }

                //Handle macro-based paths
                String sourcePathString = sourcePath.toString();
                // For a ${NAME}/rest path the macro name becomes the link variable and the rest
                // the linked path, e.g. ${FOO}/src/a.c links src/a.c under FOO. The name is taken
                // between the first { and the first }.
                if (PJTFileParser.isAbsoluteMacroReference(sourcePathString))
                {
                    int start = sourcePathString.indexOf('{');
                    int end = sourcePathString.indexOf('}');
                    String macroName = sourcePathString.substring(start + 1, end);
                    sourcePathString = sourcePathString.substring(end + 1);
                    if (sourcePathString.startsWith("/")) //$NON-NLS-1$
                        sourcePathString = sourcePathString.substring(1);
                    sourcePath = PJTFileParser.createPath(sourcePathString);
                    ctx.sourceNamesToResolvedFiles.put(source, createLinkedResource(sourcePath, macroName,
                            null, ctx));
                }
                else
                {
                    //Ignore relative paths for now in order to determine a logical common parent directory
                    ctx.externalRelativeSources.add(source);
                }
                monitor.worked(1);
            }

            //-SECOND PASS: Handle resources with relative paths outside the project
            if (!ctx.externalRelativeSources.isEmpty())
            {
                //Determine how many levels up the common ancestor folder sits above the main source file
                int maxLevelsUp = 0;
                // The common root is the PJT folder raised by the deepest run of leading ..
                // segments, e.g. sources ../x.c and ../../lib/y.c with the PJT in C:/a/b/proj give
                // two levels and a root of C:/a.
                for (String source : ctx.externalRelativeSources)
                {
                    String sourcePathString = ctx.pjt.preprocessPathString(source, true);
                    maxLevelsUp = Math.max(maxLevelsUp,
                            getNumLevelsUp(PJTFileParser.createPath(sourcePathString)));
                }
                IPath projectRoot = PJTFileParser.createPath(ctx.pjt.getPJTFile().getParentFile()
                        .getAbsolutePath());
                IPath commonRoot = projectRoot.removeLastSegments(maxLevelsUp);

                //Create the path variable for the common parent folder
                createCommonRootPathVariable(commonRoot, ctx);

                //Create all linked resources inside this common parent folder
                for (String source : ctx.externalRelativeSources)
                {
                    //Link to external resource
                    String sourcePathString = ctx.pjt.preprocessPathString(source, true);
                    // Each deferred source is linked by its path relative to the common root,
                    // through the common root variable. A folder part that is empty or starts with
                    // .. puts the link at the project root; otherwise the link goes into that
                    // subfolder, which is created if needed.
                    IPath sourcePath = resolveToCommonRootRelativePath(sourcePathString, ctx);
                    IPath folderPath = PJTFileParser.createPath(sourcePathString).removeLastSegments(1);
                    if (folderPath.isEmpty() || folderPath.segment(0).equals("..")) //$NON-NLS-1$
                        folderPath = null;
                    ctx.sourceNamesToResolvedFiles.put(source, createLinkedResource(sourcePath,
                            ctx.commonRootVarName, folderPath, ctx));
                }
            }

            //Link to the original PJT file when the project uses a logical subdirectory
            if (!copyIntoWorkspace && createSubdirectory)
            {
                // With a logical subdirectory the project sits apart from the PJT file, so the PJT
                // file itself is linked in through the common root variable. This call also
                // creates the common root from the PJT folder if no external source did.
                IPath pjtFilePath = resolveToCommonRootRelativePath(ctx.pjt.getPJTFile().getName(), ctx);
                createLinkedResource(pjtFilePath, ctx.commonRootVarName, null, ctx);
            }

            //LAST STEP: Exclude all buildable resources from all build configurations that are not listed
            //in the PJT file
            final Set<URI> archivedContainedSources = new LinkedHashSet<URI>();
            // Participants may take over some contained sources; the paths they return count as
            // accounted for and are never reported as missing.
            for (String toolName : ctx.pjt.getToolNames())
            {
                ILegacyProjectMigrationParticipant participant = getMigrationParticipant(toolName, ctx);
                if (participant != null)
                {
                    Set<IPath> participantArchivedSources = participant.processContainedSources(ctx.project,
                            ctx.logger);
                    if (participantArchivedSources != null)
                    {
                        for (IPath participantArchivedSource : participantArchivedSources)
                            archivedContainedSources.add(PJTFileParser.toURI(participantArchivedSource));
                    }
                }
            }
            final Set<URI> resolvedContainedSources = new LinkedHashSet<URI>();
            // The visitor walks all containers and checks only non-linked files, i.e. those
            // physically inside the project. It records which listed sources exist, leaves
            // non-buildable files untouched, and excludes from every configuration each buildable
            // file that is unlisted or that a participant wants excluded.
            ctx.project.accept(new IResourceVisitor() {
                @Override
                public boolean visit(IResource resource)
                    throws CoreException
                {
                    // Returning true for containers makes the walk descend into every folder.
                    if (resource.getType() != IResource.FILE)
                        return true;

                    //Only consider files that are not linked
                    IFile file = (IFile)resource;
                    if (!file.isLinked())
                    {
                        URI fileURI = PJTFileParser.toURI(file.getProjectRelativePath());

                        //Remember that this is a resource that was already encountered
                        if (containedSources.contains(fileURI))
                            resolvedContainedSources.add(fileURI);

                        // Non-buildable files are neither excluded nor offered to participants;
                        // they were already recorded as found above.
                        if (!isBuildable(file, ctx))
                            return false;

                        //Exclude all buildable files that are not listed in the PJT file, or that a
                        //participant wants excluded
                        if (containedSources.contains(fileURI))
                        {
                            // The first participant asking for exclusion decides; later ones are
                            // not asked.
                            for (String toolName : ctx.pjt.getToolNames())
                            {
                                ILegacyProjectMigrationParticipant participant = getMigrationParticipant(
                                        toolName, ctx);
                                if (participant != null)
                                {
                                    if (participant.shouldExcludeBuildableFile(ctx.project, file))
                                    {
                                        excludeFromBuildForAllConfigurations(file, true);
                                        break;
                                    }
                                }
                            }
                        }
                        else
                        {
                            excludeFromBuildForAllConfigurations(file, true);
                        }
                    }

                    return false;
                }
            });
            // What remains are listed in-project sources that neither exist on disk nor were
            // claimed by a participant.
            containedSources.removeAll(resolvedContainedSources);
            containedSources.removeAll(archivedContainedSources);

            //Complain about any source files listed in the PJT file for the project that were NOT found
            for (URI unresolvedContainedSource : containedSources)
            {
                boolean shouldIgnoreSource = false;
                // Every registered participant for the project's tools is asked here, even one not
                // applicable to this project, and any one of them can suppress the error.
                for (String toolName : ctx.pjt.getToolNames())
                {
                    ILegacyProjectMigrationParticipant participant = getMigrationParticipant(toolName, ctx,
                            false);
                    if (participant != null)
                    {
                        if (participant.shouldIgnoreUnresolvedSource(ctx.project, unresolvedContainedSource
                                .getPath()))
                        {
                            shouldIgnoreSource = true;
                            break;
                        }
                    }
                }
                if (!shouldIgnoreSource)
                {
                    ctx.logger.logError(NLS.bind(
                            ProjectCoreMessages.legacyProjectImporter_msg_unresolvedFile,
                            unresolvedContainedSource));
                }
            }
        }
        finally
        {
            monitor.done();
        }
    }

    /**
     * Migrates the remaining per-configuration settings: for each managed configuration it lets
     * applicable participants check it, applies project-level tool options, then file-level
     * settings, then wraps the PJT pre- and post-build steps into script files that the
     * configuration runs.
     */
    private void processBuildConfigurationSettings(IManagedBuildInfo buildInfo, Context ctx,
            IProgressMonitor monitor)
    {
        //Determine the folder in which most of the source files are located
        IContainer projectLevelRelativePathOrigin = determineRelativePathOrigin(ctx);

        // The path origin is computed once for all configurations, because it depends only on
        // where the resolved sources live.
        IConfiguration[] configurations = buildInfo.getManagedProject().getConfigurations();
        monitor.beginTask(EMPTY_STRING, configurations.length);
        try
        {
            for (IConfiguration configuration : configurations)
            {
                monitor.subTask(NLS.bind(
                        ProjectCoreMessages.legacyProjectImporter_task_migratingBuildConfig,
                        configuration.getName()));

                //Let all the migration participants check this configuration
                for (String toolName : ctx.pjt.getToolNames())
                {
                    ILegacyProjectMigrationParticipant participant = getMigrationParticipant(toolName, ctx);
                    if (participant != null)
                        participant.processConfigurationSettings(configuration);
                }

                //Configure the project-level tool option settings
                processToolOptionSettings(projectLevelRelativePathOrigin, configuration, buildInfo, ctx);

                //Configure the file-level settings
                processFileSettings(projectLevelRelativePathOrigin, configuration, buildInfo, ctx);

                //Migrate the configuration-level pre-build step
                List<String> preBuildSteps = ctx.pjt.getProjectPreBuildSteps(configuration.getName());
                // Steps are written to a script named after the configuration in the project root,
                // e.g. preBuildStep_Debug.bat, and the configuration's pre-build step becomes the
                // command that runs it.
                if (preBuildSteps != null && !preBuildSteps.isEmpty())
                {
                    String scriptFileName = MessageFormat.format(FMT__PRE_BUILD_STEP_CMD,
                            configuration.getName());
                    configuration.setPrebuildStep(flushLinesIntoScriptFile(preBuildSteps, scriptFileName,
                            MacroContainingPath.EMPTY, ctx));
                }

                //Migrate the configuration-level post-build step
                List<String> postBuildSteps = ctx.pjt.getProjectPostBuildSteps(configuration.getName());
                if (postBuildSteps != null && !postBuildSteps.isEmpty())
                {
                    String scriptFileName = MessageFormat.format(FMT__POST_BUILD_STEP_CMD,
                            configuration.getName());
                    configuration.setPostbuildStep(flushLinesIntoScriptFile(postBuildSteps, scriptFileName,
                            MacroContainingPath.EMPTY, ctx));
                }

                monitor.worked(1);
            }
        }
        finally
        {
            monitor.done();
        }
    }

    /**
     * Applies the configuration-level option settings of each PJT tool to the matching managed
     * tool. Compiler settings resolve relative paths against the folder holding most sources;
     * linker and other tools pass no origin.
     */
    private void processToolOptionSettings(IContainer relativePathOrigin, IConfiguration configuration,
            IManagedBuildInfo buildInfo, Context ctx)
    {
        for (String toolName : ctx.pjt.getToolNames())
        {
            // A null list means the PJT has no settings for this tool and configuration, so the
            // tool keeps its initialized defaults.
            List<String> toolOptionSettings = ctx.pjt.getToolOptionSettings(toolName, configuration.getName());
            if (toolOptionSettings == null)
                continue;

            //Ignore certain option settings at the migrator's discretion
            ILegacyProjectMigrationParticipant participant = getMigrationParticipant(toolName, ctx, false);
            // This participant lookup ignores applicability, so a participant registered for the
            // tool can drop all of its settings even when it is not applicable to the project.
            if (participant != null)
            {
                if (participant.shouldIgnoreAllOptionSettingsForContributedTool(toolOptionSettings,
                        createLegacyProjectInfo(ctx.pjt), ctx.logger))
                {
                    continue;
                }
            }

            //Find target tool
            ITool tool = findTool(toolName, configuration, ctx);
            // Tool names that resolve to no managed tool are warned about, and their settings are
            // dropped for this configuration.
            if (tool == null)
            {
                //Complain about unrecognized build tools
                ctx.logger.logWarning(NLS.bind(
                        ProjectCoreMessages.legacyProjectImporter_msg_unresolvedTool,
                        configuration.getId(), toolName));
                continue;
            }

            //Add default build configuration-specific settings
            //-COMPILER
            if ("Compiler".equals(toolName)) //$NON-NLS-1$
            {
                ITool compilerTool = ProjectCoreUtils.getTICompilerTool(configuration.getToolChain());
                IOption includePathOption = ProjectCoreUtils.getIncludePathOption(compilerTool);
                try
                {
                    // When the ISA family supports the CSL macros, the CSL include folder is added
                    // to the compiler include path before the PJT settings are applied.
                    if (CCSConfigurationBuildMacroSupplier.supportsCSLMacros(ctx.device.getISAFamily()))
                    {
                        CTIProjectCoreUtils.setBuildOption(
                                compilerTool,
                                includePathOption,
                                CTIProjectCoreUtils.createMacroRef(
                                        CCSConfigurationBuildMacroSupplier
                                                .MACRO__CSL_CG_ROOT(ctx.device.getISAFamily()), "include", //$NON-NLS-1$
                                        false));
                    }
                }
                catch (BuildException bx)
                {
                    ProjectCorePlugin.log(bx);
                }

                //Add configuration-level compiler option settings
                setOptionSettings(toolOptionSettings, relativePathOrigin, null, tool,
                        configuration.getName(), ctx);
            }
            //-LINKER
            else if ("Linker".equals(toolName)) //$NON-NLS-1$
            {
                ITool linkerTool = CTIProjectCoreUtils.getLinkerTool(configuration.getToolChain());
                IOption searchPathOption = ProjectCoreUtils.getSearchPathOption(linkerTool);
                try
                {
                    //Search the project root
                    CTIProjectCoreUtils.setBuildOption(
                            linkerTool,
                            searchPathOption,
                            CTIProjectCoreUtils.createMacroRef("PROJECT_ROOT", false)); //$NON-NLS-1$

                    // ctx.commonRoot is only set once external sources or the logical subdirectory
                    // needed a common root.
                    if (ctx.commonRoot != null)
                    {
                        //Search the original PJT file location if the project was copied or uses a
                        //logical subdirectory
                        if (copyIntoWorkspace || createSubdirectory)
                        {
                            // When the project does not sit at the PJT folder, that folder is
                            // added to the linker search path, expressed under the common root
                            // macro.
                            IPath pjtFileLocation = resolveToCommonRootRelativePath(ctx.pjt.getPJTFile()
                                    .getParentFile().getAbsolutePath(), ctx);
                            pjtFileLocation = PJTFileParser.createPath(CTIProjectCoreUtils.createMacroRef(
                                    ctx.commonRootVarName, false)).append(pjtFileLocation);
                            CTIProjectCoreUtils.setBuildOption(linkerTool, searchPathOption, pjtFileLocation
                                    .toString());
                        }
                    }

                    //Include CSL library
                    if (CCSConfigurationBuildMacroSupplier.supportsCSLMacros(ctx.device.getISAFamily()))
                    {
                        CTIProjectCoreUtils.setBuildOption(
                                linkerTool,
                                searchPathOption,
                                CTIProjectCoreUtils.createMacroRef(
                                        CCSConfigurationBuildMacroSupplier
                                                .MACRO__CSL_CG_ROOT(ctx.device.getISAFamily()), "lib", //$NON-NLS-1$
                                        false));
                    }
                }
                catch (BuildException bx)
                {
                    ProjectCorePlugin.log(bx);
                }

                //Add configuration-level linker option settings
                setOptionSettings(toolOptionSettings, null, null, tool, configuration.getName(), ctx);
            }
            //-ARCHIVER (and other possible Participant-managed tools)
            else
            {
                setOptionSettings(toolOptionSettings, null, null, tool, configuration.getName(), ctx);
            }
        }
    }

    /**
     * Migrates per-file settings for one configuration: exclusion, link order, option overrides on
     * per-file resource configurations, and custom, pre- and post-build commands turned into a
     * script run by a resource custom build step tool. Only sources resolved by processSources
     * that exist and are buildable are touched.
     */
    private void processFileSettings(IContainer projectLevelRelativePathOrigin, IConfiguration configuration,
            IManagedBuildInfo buildInfo, Context ctx)
    {
        List<String> projectSources = ctx.pjt.getProjectSources();
        if (projectSources == null)
            return;

        //Examine the individually-managed resource configurations for each source file in the project
        Map<Integer, IFile> linkOrderMap = new LinkedHashMap<Integer, IFile>();
        for (String source : projectSources)
        {
            // Sources that processSources skipped have no entry here and get no file-level
            // settings.
            IFile sourceFile = ctx.sourceNamesToResolvedFiles.get(source);
            if (sourceFile == null || !sourceFile.exists())
                continue;
            if (!isBuildable(sourceFile, ctx))
                continue;

            //Exclude files from the build at the configuration level
            if (ctx.pjt.getFileExcludeFromBuildSetting(source, configuration.getName()))
                ProjectCoreUtils.excludeFromBuild(sourceFile, configuration, true);

            //Save the link order entry
            int linkOrder = ctx.pjt.getFileLinkOrderSetting(source, configuration.getName());
            // PJT link order numbers become map keys; -1 means no entry, and two files with the
            // same number leave only the later one.
            if (linkOrder != -1)
                linkOrderMap.put(linkOrder, sourceFile);

            //Add just the options that vary from the parent configuration
            for (String toolName : ctx.pjt.getToolNames())
            {
                //Relative paths in the tool option settings must be re-resolved if the source file is not
                //located in the project-level origin folder
                boolean doResolvePathsRelativeToSourceFile = !sourceFile.getParent().equals(
                        projectLevelRelativePathOrigin);
                // Project-level path options were resolved against the project-level origin, so a
                // file in another folder needs them re-resolved from its own folder, unless the
                // tool has no project-level settings. With neither that need nor file-level
                // settings, the tool is skipped.
                List<String> toolOptionSettings = ctx.pjt.getToolOptionSettings(toolName,
                        configuration.getName());
                if (toolOptionSettings == null)
                    doResolvePathsRelativeToSourceFile = false;
                List<String> fileOptionSettings = ctx.pjt.getFileOptionSettings(source, toolName,
                        configuration.getName());
                if (fileOptionSettings == null && !doResolvePathsRelativeToSourceFile)
                    continue;

                //Ignore certain option settings at the migrator's discretion
                ILegacyProjectMigrationParticipant participant = getMigrationParticipant(toolName, ctx,
                        false);
                if (participant != null)
                {
                    if (participant.shouldIgnoreAllOptionSettingsForContributedTool(toolOptionSettings,
                            createLegacyProjectInfo(ctx.pjt), ctx.logger))
                    {
                        continue;
                    }
                }

                //Find target tool
                ITool tool = findTool(toolName, configuration, ctx);
                if (tool == null)
                {
                    //Complain about unrecognized build tools
                    ctx.logger.logWarning(NLS.bind(
                            ProjectCoreMessages.legacyProjectImporter_msg_unresolvedTool,
                            configuration.getId(), toolName));
                    continue;
                }

                //Do not add file-level settings for tools that don't target the current file
                if (!tool.buildsFileType(sourceFile.getFileExtension()))
                    continue;

                //Find the resource configuration for the file's tool
                IResourceConfiguration rc = configuration.getResourceConfiguration(sourceFile.getFullPath()
                        .toString());
                // The resource configuration is looked up by the file's full path and created on
                // first use; its tool is found by the superclass id of the configuration-level
                // tool, and no match means the tool does not apply to this file.
                if (rc == null)
                    rc = configuration.createResourceConfiguration(sourceFile);
                ITool rcTool = CTIProjectCoreUtils.getFirstToolBySuperClassId(rc.getTools(), tool.getId());

                //Skip the options if they do not apply to the current file
                if (rcTool == null)
                    continue;

                //Add file-level tool option settings
                if (fileOptionSettings != null)
                {
                    // File-level options are resolved against the file's folder, and the
                    // project-level origin is passed so that inherited duplicates can be removed.
                    setOptionSettings(fileOptionSettings, sourceFile.getParent(), projectLevelRelativePathOrigin,
                            rcTool, configuration.getName(), ctx);
                }

                //Translate the relative paths, which need to be specified relative to the project
                if (doResolvePathsRelativeToSourceFile)
                {
                    adjustRelativePathOptionSettings(toolOptionSettings, sourceFile.getParent(),
                            projectLevelRelativePathOrigin, rcTool, configuration.getName(), ctx);
                }
            }

            //Migrate any custom build commands
            boolean useCustomBuildStep = ctx.pjt.getFileUseCustomBuildSetting(source, configuration.getName());
            // A non-null pre- or post-build list counts as present even when it is empty.
            boolean usePreBuilsSteps = ctx.pjt.getFilePreBuildCmdSetting(source, configuration.getName()) != null;
            boolean usePostBuilsSteps = ctx.pjt.getFilePostBuildCmdSetting(source, configuration.getName()) != null;
            // Any of a custom command, pre-build steps or post-build steps makes the file build
            // through a generated script instead of its normal tool.
            if (useCustomBuildStep || usePreBuilsSteps || usePostBuilsSteps)
            {
                //Migrate the custom build tool commands

                //The script file is created in the folder of the source file
                IPath sourceLocation = sourceFile.getParent().getProjectRelativePath();

                // Lines end up in this order: pre-build header and steps, blank line, main-build
                // header and command, blank line, post-build header and steps; the headers appear
                // only when pre- or post-build steps exist.
                List<String> scriptCommands = new LinkedList<String>();
                String outputNames = null;

                //-custom build step
                if (useCustomBuildStep)
                {
                    //Migrate the custom build tool command
                    String command = ctx.pjt.getFileCustomBuildCmdSetting(source, configuration.getName());
                    scriptCommands.add(command);

                    //Grab the custom build step output(s)
                    List<String> outputs = ctx.pjt.getFileCustomBuildOutputSetting(source,
                            configuration.getName());
                    StringBuilder outputNamesBuilder = new StringBuilder();
                    for (String output : outputs)
                    {
                        // Each custom output is resolved relative to the configuration folder,
                        // starting from the source file's folder; absolute results are rewritten
                        // under the common root macro when they fall inside the root. Every output
                        // is followed by a semicolon, e.g. a.out;b.map;.
                        IPath outputPath = resolveToBuildDirRelativePath(output, sourceLocation,
                                configuration.getName(), ctx.pjt);

                        //Express absolute output paths relative to the common root, if possible
                        if (outputPath.isAbsolute())
                        {
                            outputPath = resolveToCommonRootRelativePath(outputPath.toString(), ctx);
                            if (!isAbsolutePathOrMacroRef(outputPath))
                            {
                                outputPath = PJTFileParser.createPath(
                                        CTIProjectCoreUtils.createMacroRef(ctx.commonRootVarName, false))
                                        .append(outputPath);
                            }
                        }

                        outputNamesBuilder.append(outputPath.toString() + ';');
                    }
                    outputNames = outputNamesBuilder.toString();
                }
                else
                {
                    //Determine the default compiler flags and outputs
                    ITool tool = buildInfo.getToolFromInputExtension(sourceFile.getFileExtension());
                    // Without a custom command, the tool that normally builds this extension is
                    // replayed: its output is the source path with the tool's output extension,
                    // e.g. src/main.c with output extension obj becomes src/main.obj.
                    if (tool == null)
                    {
                        ctx.logger.logWarning(NLS.bind(
                                ProjectCoreMessages.legacyProjectImporter_msg_unrecognizedFile,
                                sourceFile.getName()));
                    }
                    else
                    {
                        String outputExtension = tool.getOutputExtension(sourceFile.getFileExtension());
                        IPath outputPath = sourceFile.getProjectRelativePath().removeFileExtension()
                                .addFileExtension(outputExtension);
                        outputNames = outputPath.toString();

                        try
                        {
                            //Temporarily override the OBJDIRECTORY compiler option to make sure the compiler
                            //-object-directory flag is correct
                            if (tool == ProjectCoreUtils.getTICompilerTool(configuration.getToolChain()))
                            {
                                // The object directory is set to the configuration folder plus the
                                // source file's folder, e.g. ${ConfigName}/src, prefixed with the
                                // logical subdirectory when one is used, so that the generated
                                // flags carry that directory.
                                String objDirectoryString = new StringBuilder("${ConfigName}/") //$NON-NLS-1$
                                        .append(sourceFile.getParent().getProjectRelativePath())
                                        .toString();
                                if (!copyIntoWorkspace && createSubdirectory)
                                {
                                    objDirectoryString = logicalSubdirectory.append(objDirectoryString)
                                            .toString();
                                }
                                IOption compilerObjDirectoryOption = ProjectCoreUtils
                                        .getObjDirectoryOption(tool);
                                CTIProjectCoreUtils.setBuildOption(tool, compilerObjDirectoryOption,
                                        objDirectoryString);
                            }

                            // Flags are generated through the internal Tool class with a
                            // substitutor that turns every macro back into a macro reference, so
                            // the flags keep their macros unexpanded; the script receives the
                            // values at build time through flushLinesIntoScriptFile's argument
                            // passing.
                            Tool theTool = (Tool)tool;
                            String[] flags = theTool.getToolCommandFlags(sourceFile.getProjectRelativePath(),
                                    outputPath, new SupplierBasedCdtVariableSubstitutor(null, null, null) {
                                        @Override
                                        public String resolveToString(String macroName)
                                            throws CdtVariableException
                                        {
                                            return CTIProjectCoreUtils.createMacroRef(macroName, false);
                                        }

                                        @Override
                                        public String[] resolveToStringList(String macroName)
                                            throws CdtVariableException
                                        {
                                            return new String[] {CTIProjectCoreUtils.createMacroRef(
                                                    macroName, false)};
                                        }
                                    }, BuildMacroProvider.getDefault());

                            //Clear the OBJDIRECTORY compiler option again
                            if (tool == ProjectCoreUtils.getTICompilerTool(configuration.getToolChain()))
                            {
                                // The object directory is reset to empty right after the flags are
                                // built, so the override affects only this flag generation.
                                IOption compilerObjDirectoryOption = ProjectCoreUtils
                                        .getObjDirectoryOption(tool);
                                CTIProjectCoreUtils.setBuildOption(tool, compilerObjDirectoryOption,
                                        EMPTY_STRING);
                            }

                            // The command line is the tool command, then each flag followed by a
                            // space, then the quoted project-relative source path.
                            StringBuilder sb = new StringBuilder();
                            sb.append(tool.getToolCommand() + ' ');
                            for (String flag : flags)
                                sb.append(flag + ' ');
                            sb.append('"' + sourceFile.getProjectRelativePath().toString() + '"');

                            //Add the compilation step
                            scriptCommands.add(sb.toString());
                        }
                        catch (BuildException bx)
                        {
                            // A failure to build the flags is logged, and the script then holds no
                            // main command.
                            ctx.logger.logError(tool, bx);
                        }
                    }
                }

                //Explain the different build steps in the generated file
                if (usePreBuilsSteps || usePostBuilsSteps)
                    scriptCommands.add(0, ":: - main-build step"); //$NON-NLS-1$

                //-pre-build steps
                if (usePreBuilsSteps)
                {
                    List<String> preBuildSteps = ctx.pjt.getFilePreBuildCmdSetting(source,
                            configuration.getName());
                    scriptCommands.add(0, EMPTY_STRING);
                    scriptCommands.addAll(0, preBuildSteps);
                    scriptCommands.add(0, ":: - pre-build step"); //$NON-NLS-1$
                }

                //-post-build steps
                if (usePostBuilsSteps)
                {
                    List<String> postBuildSteps = ctx.pjt.getFilePostBuildCmdSetting(source,
                            configuration.getName());
                    scriptCommands.add(EMPTY_STRING);
                    scriptCommands.add(":: - post-build step"); //$NON-NLS-1$
                    scriptCommands.addAll(postBuildSteps);
                }

                //Flush the lines into script file
                String scriptFileName = MessageFormat.format(FMT__CUSTOM_BUILD_STEP_CMD, sourceFile.getName(),
                        configuration.getName());
                // The script is written to the source file's folder; the returned command runs it
                // through ${PROJECT_ROOT}, passing any referenced macros as arguments.
                String toolCommand = flushLinesIntoScriptFile(scriptCommands, scriptFileName, sourceLocation,
                        ctx);

                //Add custom build step to the resource
                IResourceConfiguration rc = configuration.getResourceConfiguration(sourceFile.getFullPath()
                        .toString());
                if (rc == null)
                    rc = configuration.createResourceConfiguration(sourceFile);

                //Apply the resource-level custom build step as an override
                rc.setRcbsApplicability(IResourceConfiguration.KIND_APPLY_RCBS_TOOL_AS_OVERRIDE);

                //Create a custom build tool that runs the newly-created script file
                ITool rcbsTool = rc.createTool(null, new StringBuilder(RCBS_TOOL_ID).append('.')
                        .append(ManagedBuildManager.getRandomNumber()).toString(),
                        RCBS_TOOL_NAME, false);
                // The new tool runs the script in place of the file's regular tool; random id
                // suffixes keep ids distinct when several files or configurations get such tools.
                rcbsTool.setCustomBuildStep(true);
                rcbsTool.setToolCommand(toolCommand);

                //Create the input and output types of the custom build step tool
                IInputType rcbsToolInputType = rcbsTool.createInputType(null, new StringBuilder(
                        RCBS_INPUT_TYPE_ID).append('.').append(ManagedBuildManager.getRandomNumber())
                        .toString(), RCBS_INPUT_TYPE_NAME, false);
                // An additional input with an empty value is added to the input type and marked as
                // an additional dependency.
                IAdditionalInput rcbsToolInputTypeAdditionalInput = rcbsToolInputType
                        .createAdditionalInput(new String());
                rcbsToolInputTypeAdditionalInput.setKind(IAdditionalInput.KIND_ADDITIONAL_DEPENDENCY);
                IOutputType rcbsToolOutputType = rcbsTool.createOutputType(null, new StringBuilder(
                        RCBS_OUTPUT_TYPE_ID).append('.').append(ManagedBuildManager.getRandomNumber())
                        .toString(), RCBS_OUTPUT_TYPE_NAME, false);
                // The output names computed above become the step's outputs; they stay null when
                // no tool was found for the file's extension.
                rcbsToolOutputType.setOutputNames(outputNames);
            }
        }

        //Migrate link order entries
        List<Integer> sortedKeys = new LinkedList<Integer>(linkOrderMap.keySet());
        // Files are put in link order by ascending PJT link order number, e.g. numbers 3, 1, 2
        // give the files numbered 1, 2, 3 in that order, stored as project-relative paths.
        Collections.sort(sortedKeys);
        List<String> linkOrder = new LinkedList<String>();
        for (Integer key : sortedKeys)
        {
            IFile file = linkOrderMap.get(key);
            linkOrder.add(file.getProjectRelativePath().toString());
        }
        CTIProjectCoreUtils.setLinkOrder(linkOrder, configuration);
    }

    /**
     * Normalizes a tool's PJT option settings, parses them into managed options and applies each
     * one, translating paths and letting participants skip or rewrite values. relativePathOrigin
     * is the folder from which relative paths are resolved; projectLevelRelativePathOrigin is
     * non-null only for file-level tools and is used to remove inherited values.
     */
    private void setOptionSettings(List<String> optionSettings, IContainer relativePathOrigin,
            final IContainer projectLevelRelativePathOrigin, ITool tool, String configurationName,
            Context ctx)
    {
        IConfiguration configuration = CTIProjectCoreUtils.getConfiguration(tool);
        ITool compilerTool = ProjectCoreUtils.getTICompilerTool(configuration.getToolChain());
        ITool linkerTool = CTIProjectCoreUtils.getLinkerTool(configuration.getToolChain());
        ITool archiverTool = CTIProjectCoreUtils.getArchiverTool(configuration.getToolChain());

        //Make sure that the debugging model is explicitly set for the compiler
        if (CTIProjectCoreUtils.getRootSuperClass(tool) == CTIProjectCoreUtils.getRootSuperClass(compilerTool))
        {
            //Adjust the option settings to account for debugging model, if necessary
            List<String> processedOptionSettings = new LinkedList<String>();
            // Tools are matched against the compiler by root superclass, so a file-level copy of
            // the compiler counts as the compiler; the linker and archiver are matched by identity
            // with the configuration-level tools.
            boolean isDebuggingModelSpecified = false;
            for (String optionSetting : optionSettings)
            {
                if (optionSetting.equals("-g") || optionSetting.startsWith("--symdebug:")) //$NON-NLS-1$ //$NON-NLS-2$
                    isDebuggingModelSpecified = true;
                processedOptionSettings.add(optionSetting);
            }
            // Without -g or a --symdebug: setting, a '!--symdebug:dwarf' entry is appended, but
            // only for configuration-level tools; file-level tools get no such entry.
            if (!isDebuggingModelSpecified
                    && !(tool.getParent() instanceof IResourceConfiguration))
                processedOptionSettings.add("!--symdebug:dwarf"); //$NON-NLS-1$
            optionSettings = processedOptionSettings;
        }
        else
        //Make sure that the initialization model is explicitly set for the linker
        if (tool == linkerTool)
        {
            //Adjust the option settings to account for initialization model, if necessary
            List<String> processedOptionSettings = new LinkedList<String>();
            boolean isInitializationModelSpecified = false;
            for (String optionSetting : optionSettings)
            {
                // Any of -c, --rom_model, -cr and --ram_model counts as an explicit initialization
                // model; without one, a '!--rom_model' entry is appended for configuration-level
                // tools only.
                if (optionSetting.equals("-c") || optionSetting.equals("--rom_model") //$NON-NLS-1$ //$NON-NLS-2$
                        || optionSetting.equals("-cr") || optionSetting.equals("--ram_model")) //$NON-NLS-1$ //$NON-NLS-2$
                    isInitializationModelSpecified = true;
                //Convert the '-ar' flag, which is a shortcut for "-a -r"
                if (optionSetting.equals("-ar")) //$NON-NLS-1$
                {
                    processedOptionSettings.add("-a"); //$NON-NLS-1$
                    processedOptionSettings.add("-r"); //$NON-NLS-1$
                }
                else
                    processedOptionSettings.add(optionSetting);
            }
            if (!isInitializationModelSpecified
                    && !(tool.getParent() instanceof IResourceConfiguration))
                processedOptionSettings.add("!--rom_model"); //$NON-NLS-1$
            optionSettings = processedOptionSettings;
        }
        else
        //Split combined archiver flags into individual flags
        if (tool == archiverTool)
        {
            List<String> processedOptionSettings = new LinkedList<String>();
            for (String optionSetting : optionSettings)
            {
                boolean processed = false;
                // Archiver settings are split into one entry per character after the dash, e.g.
                // -av becomes a and v; anything starting with -r is dropped, and -o settings and
                // settings without a leading dash pass through unchanged.
                if (optionSetting.startsWith("-") && optionSetting.length() >= 2) //$NON-NLS-1$
                {
                    if (optionSetting.charAt(1) == 'r')
                    {
                        //Drop this option
                        processed = true;
                    }
                    else if (optionSetting.charAt(1) != 'o')
                    {
                        for (int i = 1; i < optionSetting.length(); i++)
                            processedOptionSettings.add(Character.toString(optionSetting.charAt(i)));
                        processed = true;
                    }
                }
                if (!processed)
                    processedOptionSettings.add(optionSetting);
            }
            optionSettings = processedOptionSettings;
        }

        ToolArgumentParser parser = new ToolArgumentParser(optionSettings, tool);
        parser.setArgFactory(new DefaultMarkerArgFactory(this));

        //Migrate options and arguments from every "Tool Settings" and "File Settings" item to the new builder
        for (ToolArgumentParser.Arg arg : parser.parseAll())
        {
            try
            {
                IOption option = arg.getOption();
                // An argument that maps to no managed option is warned about unless suppressed:
                // for the linker only -q and --abi= settings are silently dropped, while for other
                // tools any applicable participant may claim it.
                if (option == null)
                {
                    //Allow migrators to override the unknown argument warning
                    boolean shouldIgnoreUnresolvedOption = false;

                    if (tool != linkerTool)
                    {
                        for (String toolName : ctx.pjt.getToolNames())
                        {
                            ILegacyProjectMigrationParticipant participant = getMigrationParticipant(
                                    toolName, ctx);
                            if (participant != null)
                            {
                                if (participant.shouldIgnoreUnresolvedOptionSetting(arg.getRawSetting(),
                                        tool, ctx.logger, ctx.pjt.getPJTFile()))
                                {
                                    shouldIgnoreUnresolvedOption = true;
                                    break;
                                }
                            }
                        }
                    }
                    else
                    {
                        //Ignore the old build options that we always skip
                        shouldIgnoreUnresolvedOption = arg.getRawSetting().equals("-q") || //$NON-NLS-1$
                                arg.getRawSetting().startsWith("--abi="); //$NON-NLS-1$
                    }

                    if (!shouldIgnoreUnresolvedOption)
                    {
                        //Complain about ignored build flags and arguments
                        ctx.logger.logWarning(tool, NLS.bind(
                                ProjectCoreMessages.legacyProjectImporter_msg_unresolvedOption,
                                tool.getId(), arg));
                    }
                    continue;
                }
                String optionValue = arg.getValue();
                Object resolvedValue = optionValue;
                // An unset argument restores the option's default, except for list options, where
                // only the given value is removed from the current list; path values are resolved
                // and quoted first so that they match the stored form.
                if (arg.toUnset())
                {
                    //We want to filter out the option value
                    resolvedValue = option.getDefaultValue();
                    switch (option.getValueType())
                    {
                    case IOption.STRING_LIST:
                    case IOption.INCLUDE_PATH:
                    case IOption.PREPROCESSOR_SYMBOLS:
                    case IOption.LIBRARIES:
                        switch (option.getBrowseType())
                        {
                        case IOption.BROWSE_FILE:
                        case IOption.BROWSE_DIR:
                            optionValue = resolvePathOptionValue(optionValue, option, tool,
                                    projectLevelRelativePathOrigin, configurationName, ctx);
                            optionValue = CTIProjectCoreUtils.quote(optionValue);
                            break;
                        default:
                            break;
                        }

                        // The option's current list is copied before the value is removed, so the
                        // option itself changes only through setBuildOption below.
                        List<String> currentValue = new LinkedList<String>((List<String>)option.getValue());
                        currentValue.remove(optionValue);
                        resolvedValue = currentValue;
                        break;
                    default:
                        break;
                    }
                }
                else if (optionValue != null)
                {
                    //We want to translate the option paths
                    switch (option.getBrowseType())
                    {
                    case IOption.BROWSE_FILE:
                    case IOption.BROWSE_DIR:
                        //Resolve path options explicitly
                        resolvedValue = resolvePathOptionValue(optionValue, option, tool, relativePathOrigin,
                                configurationName, ctx);

                        //Remove the project-level value from the file-level option, if a project-level
                        //origin is given
                        if (projectLevelRelativePathOrigin != null)
                        {
                            // At file level, the same value resolved against the project-level
                            // origin is removed from the inherited list first, so the file-level
                            // option does not hold both forms.
                            switch (option.getValueType())
                            {
                            case IOption.STRING_LIST:
                            case IOption.INCLUDE_PATH:
                            case IOption.LIBRARIES:
                            {
                                String projectLevelValue = resolvePathOptionValue(optionValue, option,
                                        tool.getSuperClass(), projectLevelRelativePathOrigin,
                                        configurationName, ctx);
                                projectLevelValue = CTIProjectCoreUtils.quote(projectLevelValue);

                                List<String> currentValue = new LinkedList<String>((List<String>)option
                                        .getValue());
                                currentValue.remove(projectLevelValue);
                                // setBuildOption returns the option to keep using; the checks
                                // further down compare against this returned option.
                                option = CTIProjectCoreUtils.setBuildOption(tool, option, currentValue);
                            }
                            default:
                                break;
                            }
                        }
                        break;
                    default:
                        break;
                    }
                }

                boolean shouldIgnoreOptionSetting = false;

                //Correct the object directory and output file settings
                if (tool == compilerTool && option == ProjectCoreUtils.getObjDirectoryOption(compilerTool))
                {
                    //Account for the build definitions version in the directory mode value
                    String isaFamilyId = ctx.device.getISAFamily().getId();
                    // Setting the object directory also switches the compiler's directory mode to
                    // a manual value whose id combines the ISA family id and the build definition
                    // version, joined by an underscore.
                    String codegenVersionSuffix = UNDERSCORE + ctx.buildDefinitionVersion;
                    CTIProjectCoreUtils.setBuildOption(
                            compilerTool,
                            ProjectCoreUtils.getDirectoryModeOption(compilerTool),
                            new StringBuilder("com.ti.ccstudio.buildDefinitions.").append(isaFamilyId) //$NON-NLS-1$
                                    .append(codegenVersionSuffix).append(".compilerID.DIRECTORY_MODE.manual") //$NON-NLS-1$
                                    .toString());
                }
                else if ((tool == linkerTool || tool == archiverTool)
                        && option == ProjectCoreUtils.getOutputFileOption(tool))
                {
                    //Handle linker output settings
                    IPath path = PJTFileParser.createPath((String)resolvedValue);
                    // The output file option also sets the artifact, e.g. out/app.lib gives
                    // artifact name out/app and extension lib; for the archiver only the artifact
                    // is set, not the option itself.
                    configuration.setArtifactName(path.removeFileExtension().toString());
                    configuration.setArtifactExtension(path.getFileExtension());
                    if (tool == archiverTool)
                    {
                        //Do not set the archiver output file option itself
                        shouldIgnoreOptionSetting = true;
                    }
                }

                //Ignore any option settings the migrators want to skip
                if (!shouldIgnoreOptionSetting)
                {
                    // Applicable participants are asked in tool-name order; the first to ask for
                    // skipping wins.
                    for (String toolName : ctx.pjt.getToolNames())
                    {
                        ILegacyProjectMigrationParticipant participant = getMigrationParticipant(toolName,
                                ctx);
                        if (participant != null)
                        {
                            if (participant.shouldIgnoreOptionSetting(arg.getRawSetting(), tool, option,
                                    resolvedValue, ctx.logger, ctx.pjt.getPJTFile()))
                            {
                                shouldIgnoreOptionSetting = true;
                                break;
                            }
                        }
                    }
                }

                //Add the option with the correctly resolved setting
                if (!shouldIgnoreOptionSetting)
                {
                    for (String toolName : ctx.pjt.getToolNames())
                    {
                        ILegacyProjectMigrationParticipant participant = getMigrationParticipant(toolName,
                                ctx);
                        if (participant != null)
                        {
                            // Every applicable participant may rewrite the value in turn, each
                            // seeing the previous result; a null final value leaves the option
                            // unchanged.
                            resolvedValue = participant.processOptionSettingValue(
                                    arg.getRawSetting(),
                                    tool, option, resolvedValue, ctx.logger, ctx.pjt.getPJTFile());
                        }
                    }
                    if (resolvedValue != null)
                        CTIProjectCoreUtils.setBuildOption(tool, option, resolvedValue);
                }
            }
            catch (BuildException bx)
            {
                // Build errors are logged per argument, so the remaining arguments are still
                // applied.
                ctx.logger.logError(tool, bx);
            }
        }
    }

    /**
     * Re-resolves the project-level path options for a file that lies outside the project-level
     * origin folder. Each path option is resolved twice, from the file's folder and from the
     * origin; where the results differ, the origin form is removed from list options and the
     * file-level form is set on the file's tool.
     */
    private void adjustRelativePathOptionSettings(List<String> toolOptionSettings,
            IContainer relativePathOrigin, IContainer projectLevelRelativePathOrigin, ITool rcTool,
            String configurationName, Context ctx)
    {
        ToolArgumentParser parser = new ToolArgumentParser(toolOptionSettings, rcTool);
        for (ToolArgumentParser.Arg arg : parser.parseAll())
        {
            try
            {
                IOption option = arg.getOption();
                if (option == null)
                {
                    //Complain about ignored build flags and arguments
                    ctx.logger.logWarning(rcTool, NLS.bind(
                            ProjectCoreMessages.legacyProjectImporter_msg_unresolvedOption, rcTool.getId(),
                            arg));
                    continue;
                }

                //Resolve path options explicitly
                String optionValue = arg.getValue();
                if (optionValue != null)
                {
                    switch (option.getBrowseType())
                    {
                    case IOption.BROWSE_FILE:
                    case IOption.BROWSE_DIR:
                    {
                        String resolvedFileLevelValue = resolvePathOptionValue(optionValue, option, rcTool,
                                relativePathOrigin, configurationName, ctx);
                        String projectLevelValue = resolvePathOptionValue(optionValue, option,
                                rcTool.getSuperClass(), projectLevelRelativePathOrigin,
                                configurationName, ctx);

                        //Replace the project-level value with the file-level value if they differ
                        if (!resolvedFileLevelValue.equals(projectLevelValue))
                        {
                            switch (option.getValueType())
                            {
                            case IOption.STRING_LIST:
                            case IOption.INCLUDE_PATH:
                            case IOption.LIBRARIES:
                            {
                                List<String> currentValue = new LinkedList<String>((List<String>)option
                                        .getValue());
                                currentValue.remove(CTIProjectCoreUtils.quote(projectLevelValue));
                                option = CTIProjectCoreUtils.setBuildOption(rcTool, option, currentValue);
                                break;
                            }
                            default:
                                break;
                            }

                            //Set the tool option value with the correct file-specific value
                            CTIProjectCoreUtils.setBuildOption(rcTool, option, resolvedFileLevelValue);
                        }
                        break;
                    }
                    default:
                        break;
                    }
                }
            }
            catch (BuildException bx)
            {
                ctx.logger.logError(rcTool, bx);
            }
        }
    }

    /**
     * Returns the folder containing the most resolved source files, or the project itself when
     * none were resolved. Counts are inverted into a map keyed by count, so folders with equal
     * counts share one key and the one stored last in HashMap iteration order is kept; e.g. src
     * with 5 files and lib with 2 gives src.
     */
    private IContainer determineRelativePathOrigin(Context ctx)
    {
        if (ctx.sourceNamesToResolvedFiles.isEmpty())
            return ctx.project;

        //Count all the encountered folders in which a source file is located
        Map<IContainer, Integer> folderWeights = new HashMap<IContainer, Integer>();
        for (IFile sourceFile : ctx.sourceNamesToResolvedFiles.values())
        {
            IContainer folder = sourceFile.getParent();
            Integer folderWeight = folderWeights.get(folder);
            if (folderWeight == null)
                folderWeight = 0;
            folderWeights.put(sourceFile.getParent(), folderWeight + 1);
        }

        //Sort folders by the number of contained source files
        Map<Integer, IContainer> folderWeights_transposed = new HashMap<Integer, IContainer>();
        for (Map.Entry<IContainer, Integer> e : folderWeights.entrySet())
            folderWeights_transposed.put(e.getValue(), e.getKey());
        List<Integer> sortedWeights = new LinkedList<Integer>(folderWeights_transposed.keySet());
        Collections.sort(sortedWeights);

        return folderWeights_transposed.get(sortedWeights.get(sortedWeights.size() - 1));
    }

    /**
     * Translates one PJT path option value into the form used by the managed build. Absolute paths
     * pass through; paths inside the tools folder go under CG_TOOL_ROOT; linker library files
     * resolve against the project; other relative paths become relative to the configuration
     * folder. Remaining absolute results are expressed under the common root macro or, when off
     * the root's device, left to participants.
     */
    private String resolvePathOptionValue(String optionValue, IOption option, ITool tool,
            IContainer relativePathOrigin, String configurationName, Context ctx)
    {
        optionValue = CTIProjectCoreUtils.unquote(optionValue);

        //Add all tokenized paths
        if (optionValue.contains(SEMICOLON))
        {
            // A semicolon-separated value is resolved element by element, skipping empty elements,
            // and rejoined with a semicolon after each element, e.g. a;;b gives ra;rb; with the
            // trailing semicolon kept.
            String[] paths = optionValue.split(SEMICOLON);
            StringBuilder sb = new StringBuilder();
            for (String path : paths)
            {
                path = path.trim();
                if (path.length() == 0)
                    continue;

                String resolvedPath = resolvePathOptionValue(path, option, tool, relativePathOrigin,
                        configurationName, ctx);
                sb.append(resolvedPath + SEMICOLON);
            }
            return sb.toString();
        }

        IPath resolvedPath = PJTFileParser.createPath(optionValue);

        if (resolvedPath.isAbsolute())
        {
            //Absolute path is valid with linked resources
            return resolvedPath.toString();
        }

        //Convert relative path to CGT-relative path
        resolvedPath = resolveToCodegenToolDirRelativePath(optionValue, ctx);
        // A relative result means the path was inside the tools folder, so e.g. lib/rts.lib is
        // prefixed with the CG_TOOL_ROOT macro.
        if (!isAbsolutePathOrMacroRef(resolvedPath))
        {
            //Link to the CGT library
            resolvedPath = PJTFileParser.createPath(
                    CTIProjectCoreUtils.createMacroRef("CG_TOOL_ROOT", false)) //$NON-NLS-1$
                    .append(resolvedPath);
        }
        else
        {
            //Handle project-relative paths
            boolean isLinkerLibraryOption = option == ProjectCoreUtils.getLibraryOption(tool);
            // A library path that does not resolve inside the project is kept in its preprocessed
            // PJT form rather than as an absolute path.
            if (isLinkerLibraryOption)
            {
                //A linker library file is resolved relative to the project
                resolvedPath = ctx.pjt.resolveToProjectRelativePath(optionValue);
                if (resolvedPath.isAbsolute())
                {
                    String pathString = ctx.pjt.preprocessPathString(optionValue, true);
                    resolvedPath = PJTFileParser.createPath(pathString);
                }
            }
            else
            {
                //Handle non-linker paths
                IPath containedFolderPath = relativePathOrigin != null ? relativePathOrigin
                        .getProjectRelativePath() : MacroContainingPath.EMPTY;
                // Other paths are made relative to the configuration folder, starting from the
                // origin folder, or from the project root when no origin is given.
                resolvedPath = resolveToBuildDirRelativePath(optionValue, containedFolderPath,
                        configurationName, ctx.pjt);
            }
        }

        //Express absolute paths relative to the common root, if possible
        if (resolvedPath.isAbsolute())
        {
            resolvedPath = resolveToCommonRootRelativePath(resolvedPath.toString(), ctx);
            // The common-root form is absolute only when the path is on another device. The first
            // participant that returns a path wins; otherwise the plain absolute path is used.
            if (isAbsolutePathOrMacroRef(resolvedPath))
            {
                //Allow migrators to resolve absolute paths outside the common root
                IPath absolutePath = ctx.pjt.resolveToAbsolutePath(optionValue);
                resolvedPath = null;
                for (String toolName : ctx.pjt.getToolNames())
                {
                    ILegacyProjectMigrationParticipant participant = getMigrationParticipant(toolName, ctx);
                    if (participant == null)
                        continue;
                    resolvedPath = participant.resolveAbsolutePath(absolutePath, ctx.logger,
                            ctx.pjt.getPJTFile());
                    if (resolvedPath != null)
                        break;
                }
                if (resolvedPath == null)
                    resolvedPath = absolutePath;
            }
            else
            {
                //Reference the resource in terms of the common root variable
                resolvedPath = PJTFileParser.createPath(
                        CTIProjectCoreUtils.createMacroRef(ctx.commonRootVarName, false)).append(
                        resolvedPath);
            }
        }

        //Remove trailing slashes to make the path more similar to other CDT-generated paths
        return resolvedPath.removeTrailingSeparator().toString();
    }

    /**
     * Expresses a PJT path relative to the common root, creating the root from the PJT folder on
     * first use. Paths on another device stay absolute, a root at the file system root only strips
     * the device, and paths beside the root get one ../ per unmatched root segment.
     */
    private IPath resolveToCommonRootRelativePath(String pathString, Context ctx)
    {
        IPath path = ctx.pjt.resolveToAbsolutePath(pathString);

        //Use the folder of the PJT file as the common root if none has been defined yet
        if (ctx.commonRoot == null)
            createCommonRootPathVariable(PJTFileParser.createPath(ctx.pjt.getPJTFile().getParentFile()
                    .getAbsolutePath()), ctx);

        if (!ctx.commonRoot.getDevice().equals(path.getDevice()))
        {
            //Different devices, return the absolute path
        }
        else if (ctx.commonRoot.isRoot())
        {
            //Host filesystem root
            path = path.setDevice(null).makeRelative();
        }
        else if (!ctx.commonRoot.isPrefixOf(path))
        {
            //Not immediate subdirectory
            int numMatchingSegments = ctx.commonRoot.matchingFirstSegments(path);
            // E.g. root C:/a/b and path C:/a/c/x.h share one segment, leaving one root segment
            // unmatched, so the result is ../c/x.h; a path C:/a/b/src/x.c inside the root becomes
            // src/x.c.
            int numDifferingSegments = ctx.commonRoot.segmentCount() - numMatchingSegments;
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < numDifferingSegments; i++)
                sb.append("../"); //$NON-NLS-1$
            path = PJTFileParser.createPath(sb.toString()).append(
                    path.removeFirstSegments(numMatchingSegments));
        }
        else
        {
            path = path.removeFirstSegments(ctx.commonRoot.segmentCount());
        }

        return path;
    }

    /**
     * Strips everything up to and including the tools folder when that folder directly follows the
     * segment found for the ISA family id, e.g. …/<isa>/cgtools/lib/rts.lib becomes lib/rts.lib;
     * other paths come back absolute, as the parser resolved them.
     */
    private static IPath resolveToCodegenToolDirRelativePath(String pathString, Context ctx)
    {
        //Find the segment in which the CGT folder is included and strip out all the segments that precede
        // it
        IPath path = ctx.pjt.resolveToAbsolutePath(pathString);
        int codegenRootIndex = PJTFileParser.findPathSegment(ctx.device.getISAFamily().getId(), path);
        if (codegenRootIndex != -1 && path.segmentCount() > codegenRootIndex + 1
                && path.segment(codegenRootIndex + 1).matches(RGX__CGTOOLS_FOLDER))
        {
            path = path.removeFirstSegments(codegenRootIndex + 2);
        }

        return path;
    }

    /**
     * Resolves a path written relative to a project folder into one relative to the
     * configuration's build folder. E.g. with containedFolderPath src and a path whose
     * project-relative form is src/inc, the result relative to the Debug folder is ../src/inc.
     * Absolute or macro paths outside the project are returned unchanged.
     */
    private static IPath resolveToBuildDirRelativePath(String pathString, IPath containedFolderPath,
            String configurationName, PJTFileParser pjt)
    {
        IPath resolvedPath = resolveToContainedFolderRelativePath(pathString, containedFolderPath, pjt);

        //Make relative paths relative to the build configuration folder
        if (!isAbsolutePathOrMacroRef(resolvedPath))
        {
            //Find the absolute path to the project-level containing folder
            IPath absoluteOriginPath = pjt.resolveToAbsolutePath(containedFolderPath.toString());

            //Resolve the path relative to the configuration folder
            resolvedPath = absoluteOriginPath.append(resolvedPath);
            resolvedPath = resolveToContainedFolderRelativePath(resolvedPath.toString(), PJTFileParser
                    .createPath(configurationName), pjt);
        }
        return resolvedPath;
    }

    /**
     * Makes a path relative to containedFolderPath when it lies inside the project. E.g. folder
     * a/b and project-relative a/c/x.h share a, leaving b to climb out of, so the result is
     * ../c/x.h; paths outside the project come back as absolute or macro paths.
     */
    private static IPath resolveToContainedFolderRelativePath(String pathString, IPath containedFolderPath,
            PJTFileParser pjt)
    {
        //Find paths relative to the containing project folder
        IPath path = pjt.resolveToContainedFolderRelativePath(pathString, containedFolderPath);

        if (isAbsolutePathOrMacroRef(path))
        {
            //Is the absolute path located within the project?
            IPath projectRelativePath = pjt.resolveToProjectRelativePath(path.toString());
            if (isAbsolutePathOrMacroRef(projectRelativePath))
                return path;
            int matchingStemSize = containedFolderPath.matchingFirstSegments(projectRelativePath);
            containedFolderPath = containedFolderPath.removeFirstSegments(matchingStemSize);
            projectRelativePath = projectRelativePath.removeFirstSegments(matchingStemSize);
            for (int i = 0; i < containedFolderPath.segmentCount(); i++)
                projectRelativePath = PJTFileParser.createPath("..").append(projectRelativePath);
            path = projectRelativePath;
        }

        return path;
    }

    /**
     * Adds the named project to the project's references, keeping the existing order and skipping
     * a duplicate, and returns the handle even if that project does not exist yet.
     */
    private static IProject addReferencedProject(IProject project, String referencedProjectName)
        throws CoreException
    {
        IWorkspaceRoot ws = project.getWorkspace().getRoot();
        IProject referencedProject = ws.getProject(referencedProjectName);

        IProjectDescription projectDescription = project.getDescription();
        Set<IProject> references = new LinkedHashSet<IProject>(Arrays.asList(projectDescription
                .getReferencedProjects()));
        references.add(referencedProject);
        projectDescription.setReferencedProjects(references.toArray(new IProject[references.size()]));
        project.setDescription(projectDescription, null);

        return referencedProject;
    }

    /**
     * Creates a linked file named after the path's last segment, at the project root or in
     * folderPath. An absolute path is linked directly; a relative one is linked as variable/path,
     * defining the variable first when possible. With a relative path and no variable, no link is
     * created and the plain file handle is returned.
     */
    private IFile createLinkedResource(IPath path, String variable, IPath folderPath, Context ctx)
        throws CoreException
    {
        //Initialize the link info
        String resourceName = path.lastSegment();
        IPath resourcePath = PJTFileParser.createPath(resourceName);

        //Check if the resource is located in a sub-folder
        if (folderPath != null && !folderPath.isEmpty())
        {
            resourcePath = folderPath.append(resourcePath);

            //Manually create the folder within the project location if it does not exist
            File resourceFile = ctx.project.getLocation().append(folderPath).toFile();
            if (!resourceFile.exists())
            {
                // The folder is created on disk and the project refreshed, so the workspace sees
                // the folder before the link is created inside it.
                resourceFile.mkdirs();
                ctx.project.refreshLocal(IResource.DEPTH_INFINITE, null);
            }
        }

        IFile resource = ctx.project.getFile(resourcePath);
        // ALLOW_MISSING_LOCAL lets the link be created even when its target does not exist.
        if (path.isAbsolute())
        {
            //Link to the resource in terms of its absolute path
            resource.createLink(PJTFileParser.toURI(path), IResource.ALLOW_MISSING_LOCAL, null);
        }
        else if (variable != null)
        {
            IPath variablePath = null;

            // An env_var: prefix (eight characters) names a build environment variable; its value
            // can seed a path variable of the same name when none is defined.
            if (variable.startsWith("env_var:")) //$NON-NLS-1$
            {
                //Find the build environment variable in the builder
                variable = variable.substring(8);
                IBuildEnvironmentVariable envVar = ManagedBuildManager.getEnvironmentVariableProvider()
                        .getVariable(variable, null, false, false);
                if (envVar != null)
                    variablePath = PJTFileParser.createPath(envVar.getValue());
            }

            IPathVariableManager pathVariableManager = ctx.project.getPathVariableManager();

            //Create path variables as needed
            if (pathVariableManager.isDefined(variable) || variable.equals(ctx.commonRootVarName))
            {
                // An existing path variable or the common root variable is reused as it is; for
                // CCSv3_INSTALL_ROOT a warning still notes the link.
                if ("CCSv3_INSTALL_ROOT".equals(variable)) //$NON-NLS-1$
                {
                    ctx.logger.logWarning(NLS.bind(
                            ProjectCoreMessages.legacyProjectImporter_msg_installDirResourceLinked_repeat,
                            resourcePath, "CCSv3_INSTALL_ROOT")); //$NON-NLS-1$
                }
            }
            else if (variablePath != null)
            {
                //Set up a path variable from the environment variable value
                pathVariableManager.setURIValue(variable, PJTFileParser.toURI(variablePath));
            }
            else if ("CCSv3_INSTALL_ROOT".equals(variable)) //$NON-NLS-1$
            {
                //Point to the current CCSv3 install directory, if one can be found
                IPath ccs3InstallDir = PathManager.INSTANCE.findCCStudio3InstallDir();
                // CCSv3_INSTALL_ROOT is defined from an install directory when one is found;
                // otherwise the link is still created with the variable undefined, and a warning
                // says so.
                if (ccs3InstallDir != null && !ccs3InstallDir.isEmpty())
                {
                    pathVariableManager.setURIValue("CCSv3_INSTALL_ROOT", PJTFileParser //$NON-NLS-1$
                            .toURI(ccs3InstallDir));
                    ctx.logger.logWarning(NLS.bind(
                            ProjectCoreMessages.legacyProjectImporter_msg_installDirResourceLinked,
                            new Object[] {resourcePath, "CCSv3_INSTALL_ROOT", //$NON-NLS-1$
                                    ccs3InstallDir}));
                }
                else
                {
                    ctx.logger.logWarning(NLS.bind(
                            ProjectCoreMessages.legacyProjectImporter_msg_installDirResourceLinked_noCCS,
                            new Object[] {resourcePath, "CCSv3_INSTALL_ROOT", //$NON-NLS-1$
                                    "CCSv3_INSTALL_ROOT"})); //$NON-NLS-1$
                }
            }
            else
            {
                // Any other undefined variable also gets its link, which stays unresolved until
                // the variable is defined, with a warning.
                ctx.logger.logWarning(NLS.bind(
                        ProjectCoreMessages.legacyProjectImporter_msg_undefinedMacroResourceLinked,
                        variable, resourcePath));
            }

            //Create the link in the project
            resource.createLink(PJTFileParser.toURI(PJTFileParser.createPath(variable).append(path)),
                    IResource.ALLOW_MISSING_LOCAL, null);
        }
        return resource;
    }

    /**
     * Maps a PJT tool name to a managed tool: Compiler, Linker and Archiver to the toolchain's
     * tools, any other name to the tool a registered participant provides, applicable or not; null
     * when nothing matches.
     */
    @SuppressWarnings("deprecation")
    private static ITool findTool(String toolName, IConfiguration configuration, Context ctx)
    {
        if ("Compiler".equals(toolName)) //$NON-NLS-1$
            return ProjectCoreUtils.getTICompilerTool(configuration.getToolChain());
        if ("Linker".equals(toolName)) //$NON-NLS-1$
            return CTIProjectCoreUtils.getLinkerTool(configuration.getToolChain());
        if ("Archiver".equals(toolName)) //$NON-NLS-1$
            return CTIProjectCoreUtils.getArchiverTool(configuration.getToolChain());

        //Check if this is a custom compiler tool
        ILegacyProjectMigrationParticipant participant = getMigrationParticipant(toolName, ctx, false);
        if (participant != null)
            return participant.getTool(configuration, ctx.pjt.getPJTFile());

        //Cannot find tool with reference tool name
        return null;
    }

    /**
     * Returns the value of the first -o or --output_file argument in the Linker settings, or in
     * the Archiver settings for a library PJT, of the given configuration; null when there are no
     * settings or no such argument. The given tool supplies the option names the parser
     * recognizes.
     */
    private static String getOutputFileOptionSetting(ITool linkerTool, String configName, PJTFileParser pjt)
        throws BuildException
    {
        String toolName = "Linker"; //$NON-NLS-1$
        if ("Library".equals(pjt.getProjectType())) //$NON-NLS-1$
            toolName = "Archiver"; //$NON-NLS-1$

        List<String> settings = pjt.getToolOptionSettings(toolName, configName);
        if (settings == null)
            return null;

        //The parser knows how to take short and long names
        ToolArgumentParser parser = new ToolArgumentParser(settings, linkerTool);
        for (ToolArgumentParser.Arg arg : parser.parseAll())
        {
            //Stop parsing at the first output file reference
            String optionName = arg.getName();
            if ("-o".equals(optionName) || "--output_file".equals(optionName)) //$NON-NLS-1$ //$NON-NLS-2$
                return arg.getValue();
        }
        return null;
    }

    /**
     * A path rooted at a macro reference counts as absolute here, so callers treat it like an
     * absolute path and leave it unchanged.
     */
    private static boolean isAbsolutePathOrMacroRef(IPath path)
    {
        if (path.isAbsolute() || PJTFileParser.isAbsoluteMacroReference(path.toString()))
            return true;
        return false;
    }

    /**
     * A file is buildable if the common utilities say so or any applicable participant accepts it.
     */
    private static boolean isBuildable(IFile file, Context ctx)
    {
        if (CTIProjectCoreUtils.isBuildableFile(file))
            return true;

        //Check if other file types are considered buildable by participants
        for (String toolName : ctx.pjt.getToolNames())
        {
            ILegacyProjectMigrationParticipant participant = getMigrationParticipant(toolName, ctx);
            if (participant != null && participant.isBuildableFile(file, ctx.pjt.getPJTFile()))
                return true;
        }

        return false;
    }

    /**
     * Writes lines into a batch script at projectRelativeLocation/fileName and returns the command
     * that runs it. Build macros in the lines are not expanded here: each ${NAME} becomes %NAME%
     * in the script, and the returned command passes NAME ${NAME} ! for it, so the build expands
     * the value and the script sets it as a batch variable.
     */
    private String flushLinesIntoScriptFile(List<String> lines, String fileName,
            IPath projectRelativeLocation, Context ctx)
    {
        //Create new script file inside the given project-relative folder
        IPath projectRelativeFilePath = projectRelativeLocation.append(fileName);

        //Determine tool command string, which executes the newly-created script
        StringBuilder command = new StringBuilder("\"${PROJECT_ROOT}/" + projectRelativeFilePath + "\""); //$NON-NLS-1$//$NON-NLS-2$

        //Write all lines into the new script
        IFile scriptFile = ctx.project.getFile(projectRelativeFilePath);
        // Extra ../ segments, one per logical subdirectory segment, are added to the pushd target.
        IPath logicalSubdirectoryOffset = MacroContainingPath.EMPTY;
        if (!copyIntoWorkspace && createSubdirectory)
        {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < logicalSubdirectory.segmentCount(); i++)
                sb.append("../"); //$NON-NLS-1$
            logicalSubdirectoryOffset = PJTFileParser.createPath(sb.toString());
        }
        PrintStream ps = null;
        try
        {
            // The stream autoflushes; write failures are logged, and the command is returned
            // regardless.
            ps = new PrintStream(new BufferedOutputStream(new FileOutputStream(scriptFile.getLocation()
                    .toFile())), true);
            ps.println("@echo off"); //$NON-NLS-1$
            // The script first changes to one folder up, then through the logical subdirectory
            // offset and the script's own folder; popd at the end restores the caller's folder.
            ps.println("pushd ..\\" + logicalSubdirectoryOffset.toOSString() + projectRelativeLocation.toOSString()); //$NON-NLS-1$

            //Script to parse and set all the build macros used in the commands
            ps.println("setlocal"); //$NON-NLS-1$
            ps.println();
            ps.println(":process_arg"); //$NON-NLS-1$
            // The argument loop reads groups of a name, value words, and !: the value words are
            // joined with spaces, e.g. arguments BuildDir C:\out ! set BuildDir=C:\out, and a
            // macro value containing spaces arrives as several words that are joined back
            // together.
            ps.println("if \"%1\"==\"\" goto end_process_arg"); //$NON-NLS-1$
            ps.println("set name=%1"); //$NON-NLS-1$
            ps.println("set value="); //$NON-NLS-1$
            ps.println();
            ps.println(":process_arg_value"); //$NON-NLS-1$
            ps.println("if NOT \"%value%\"==\"\" set value=%value% %2"); //$NON-NLS-1$
            ps.println("if \"%value%\"==\"\" set value=%2"); //$NON-NLS-1$
            ps.println("shift"); //$NON-NLS-1$
            ps.println("if \"%2\"==\"!\" goto set_arg"); //$NON-NLS-1$
            ps.println("if \"%2\"==\"\" goto set_arg"); //$NON-NLS-1$
            ps.println("goto process_arg_value"); //$NON-NLS-1$
            ps.println();
            ps.println(":set_arg"); //$NON-NLS-1$
            ps.println("set %name%=%value%"); //$NON-NLS-1$
            ps.println("shift"); //$NON-NLS-1$
            ps.println("shift"); //$NON-NLS-1$
            ps.println("goto process_arg"); //$NON-NLS-1$
            ps.println(":end_process_arg"); //$NON-NLS-1$
            ps.println();

            //Auxiliary script to parse and run the build command line above
            String delegateScriptFileName = "temp_" + fileName; //$NON-NLS-1$
            // The lines are not run directly; each is echoed into a temporary script, so batch
            // variables are expanded when the line is written, and the temporary script is called
            // and deleted at the end.
            ps.println("echo. > " + delegateScriptFileName); //$NON-NLS-1$
            ps.println();

            Set<String> referencedMacros = new HashSet<String>();
            for (String line : lines)
            {
                //Replace build macro references with batch variables that are passed as script arguments
                if (line.matches(RGX__MACRO_REFERENCE))
                {
                    // Scans for ${ starting at the first brace, and stops at the first { not
                    // directly after $ or when no closing brace follows. Each macro is replaced by
                    // %NAME% and added once to the command, e.g. copy ${OUT}\a.x b becomes copy
                    // %OUT%\a.x b with the argument OUT ${OUT} !.
                    for (int start = line.indexOf('{'); start > 0 && line.charAt(start - 1) == '$'; start = line
                            .indexOf('{', start + 1))
                    {
                        int end = line.indexOf('}', start + 1);
                        if (end <= 0)
                            break;
                        String macroName = line.substring(start + 1, end);
                        line = line.substring(0, start - 1) + '%' + macroName + '%'
                                + line.substring(end + 1);
                        start = end;
                        if (!referencedMacros.contains(macroName))
                        {
                            command.append(" " + macroName + " ${" + macroName + "} !"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                            referencedMacros.add(macroName);
                        }
                    }
                }

                //Make the auxiliary script easier to read
                if (line.startsWith(":: - ")) //$NON-NLS-1$
                    ps.println(line);
                else if (line.trim().length() == 0)
                    ps.println();
                else if (line.trim().toUpperCase(Locale.ENGLISH).endsWith(".BAT")) //$NON-NLS-1$
                {
                    //Implicitly append pop to drop back into the correct directory
                    ps.println("echo pushd .>> " + delegateScriptFileName); //$NON-NLS-1$
                    // Calls to other batch files are wrapped in pushd and popd, so a directory
                    // change inside them does not carry over into later lines.
                    ps.println("echo call " + line + " >> " + delegateScriptFileName); //$NON-NLS-1$ //$NON-NLS-2$
                    ps.println("echo popd >> " + delegateScriptFileName); //$NON-NLS-1$
                }
                else
                    ps.println("echo " + line + " >> " + delegateScriptFileName); //$NON-NLS-1$ //$NON-NLS-2$
            }

            //Call the batch script
            ps.println();
            ps.println("call " + delegateScriptFileName); //$NON-NLS-1$
            ps.println("del " + delegateScriptFileName); //$NON-NLS-1$
            ps.println();
            ps.println("endlocal"); //$NON-NLS-1$
            ps.println("popd"); //$NON-NLS-1$
        }
        catch (Exception x)
        {
            ctx.logger.logError(x);
        }
        finally
        {
            if (ps != null)
                ps.close();
        }

        //Emit the build step command
        return command.toString();
    }

    /**
     * Fixes the context's common root and variable name, then defines that variable both as a
     * project path variable and as a user build macro in every CDT configuration. A global root
     * replaces the derived one but must contain it, or the import of this project fails.
     */
    private void createCommonRootPathVariable(IPath commonRoot, Context ctx)
    {
        if (globalCommonRoot != null)
        {
            ctx.commonRoot = globalCommonRoot;
            ctx.commonRootVarName = globalCommonRootVarName;
            if (!globalCommonRoot.isPrefixOf(commonRoot))
            {
                throw new ImportException(NLS.bind(
                        ProjectCoreMessages.legacyProjectImporter_xpt_commonRootMismatch, commonRoot,
                        globalCommonRoot));
            }
        }
        else
        {
            ctx.commonRoot = commonRoot;
            ctx.commonRootVarName = VAR__SRC_ROOT;
        }
        IPath commonRootPath_pathVariable = ctx.commonRoot;
        IPath commonRootPath_buildMacro = ctx.commonRoot;

        // When the sources stay in place, or the root contains the workspace, the root is stored
        // relative to the project: e.g. a project at C:/w/a/proj and a root of C:/w give
        // PARENT-2-PROJECT_LOC. When copying into a workspace outside the root, the absolute root
        // is stored.
        if (!copyIntoWorkspace
                || ctx.commonRoot.isPrefixOf(ResourcesPlugin.getWorkspace().getRoot().getLocation()))
        {
            int levelsUp = ctx.project.getLocation().segmentCount() - ctx.commonRoot.segmentCount();
            commonRootPath_pathVariable = PJTFileParser.createPath("${PARENT-" + levelsUp //$NON-NLS-1$
                    + "-PROJECT_LOC}"); //$NON-NLS-1$

            //Express the same location relative to the project root for the build macro
            commonRootPath_buildMacro = new MacroContainingPath(ctx.project.getPathVariableManager()
                    .convertToUserEditableFormat(commonRootPath_pathVariable.toString(), false));
            // The user-editable form becomes a build macro by dropping its first segment and
            // putting the PROJECT_ROOT macro in front, giving the same location relative to the
            // project root.
            commonRootPath_buildMacro = commonRootPath_buildMacro.removeFirstSegments(1)
                    .removeTrailingSeparator();
            commonRootPath_buildMacro = new MacroContainingPath(CTIProjectCoreUtils.createMacroRef(
                    "PROJECT_ROOT", false)).append(commonRootPath_buildMacro); //$NON-NLS-1$
        }

        try
        {
            ctx.project.getPathVariableManager().setURIValue(ctx.commonRootVarName,
                    PJTFileParser.toURI(commonRootPath_pathVariable));

            //Add a user build macro that contains the same path for every configuration
            ICProjectDescription pd = CoreModel.getDefault().getProjectDescription(ctx.project);
            // The macro is created in each configuration description, and the description is then
            // saved, so builds of every configuration can refer to the root by name.
            for (ICConfigurationDescription cd : pd.getConfigurations())
                CCorePlugin.getUserVarSupplier().createMacro(ctx.commonRootVarName, ICdtVariable.VALUE_PATH_DIR,
                        commonRootPath_buildMacro.toString(), cd);
            CoreModel.getDefault().setProjectDescription(ctx.project, pd);
        }
        catch (CoreException cx)
        {
            // Wrapping in the unchecked ImportException lets the failure reach doRun's handler
            // through callers such as setOptionSettings that declare no CoreException.
            throw new ImportException(cx);
        }
    }

    /*
     * ================================================================================
     * NON-PRIVATE HELPERS
     * ================================================================================
     */

    public static ILegacyProjectMigrationParticipant.LegacyProjectInfo createLegacyProjectInfo(PJTFileParser pjt)
    {
        // Summary of the PJT handed to participants (name, file, tool names and source list); a
        // new one is built on each call.
        return new ILegacyProjectMigrationParticipant.LegacyProjectInfo(pjt.getProjectName(), pjt.getPJTFile(),
                pjt.getToolNames(), pjt.getProjectSources());
    }

    public static boolean importingLegacyProject(Map<String, ?> args)
    {
        // Lets initializers detect a legacy import from their argument map; a missing or
        // non-Boolean value counts as false.
        Object value = args.get(ARG__IMPORTING_LEGACY_PROJECT);
        if (value instanceof Boolean)
            return (Boolean)value;
        return false;
    }

    private static ILegacyProjectMigrationParticipant getMigrationParticipant(String toolName, Context ctx)
    {
        // The default lookup keeps only participants applicable to this project.
        return getMigrationParticipant(toolName, ctx, true);
    }

    private static ILegacyProjectMigrationParticipant getMigrationParticipant(String toolName, Context ctx,
            boolean ignoreIfNotApplicable)
    {
        ILegacyProjectMigrationParticipant participant = CommonProjectCorePlugin.getDefault()
                .getLegacyProjectMigrationParticipant(toolName);
        if (participant == null)
            return null;
        // With the flag off, any participant registered for the tool name is returned; with it on,
        // applicability is checked against a fresh LegacyProjectInfo on each call.
        if (ignoreIfNotApplicable
                && !participant.isApplicableTo(createLegacyProjectInfo(ctx.pjt), ctx.logger))
            return null;
        return participant;
    }

    private static void excludeFromBuildForAllConfigurations(IFile file, boolean exclude)
    {
        //Initialize the build information container
        IProject project = file.getProject();
        // Standard make projects and projects without managed build info are left alone.
        if (CTIProjectCoreUtils.isStandardBuildProject(project))
            return;
        IManagedBuildInfo buildInfo = CTIProjectCoreUtils.getBuildInfo(file.getProject());
        if (buildInfo == null)
            return;

        //Exclude the file from all configurations
        for (IConfiguration configuration : buildInfo.getManagedProject().getConfigurations())
            CTIProjectCoreUtils.excludeFromBuild(file, configuration, true);
    }

    protected static void delete(File file)
        throws CoreException
    {
        // Deletes recursively, children first, because a directory must be empty before
        // File.delete succeeds; the first failure aborts with a CoreException naming the path.
        if (!file.exists())
            return;

        //Make sure all the files are deleted before deleting the folder
        if (file.isDirectory())
        {
            for (File child : file.listFiles())
                delete(child);
        }

        //Delete the file or folder
        if (!file.delete())
        {
            throw new CoreException(ProjectCorePlugin.createStatus(IStatus.ERROR, 0, NLS.bind(
                    ProjectCoreMessages.legacyProjectImporter_xpt_fileDeleteFailed, file.getPath()), null));
        }
    }

    protected static int getNumLevelsUp(IPath path)
    {
        // Counts only leading .. segments, e.g. ../../lib/x.c gives 2 and lib/../x.c gives 0.
        int levelsUp = 0;
        while (!path.isEmpty() && "..".equals(path.segment(0))) //$NON-NLS-1$
        {
            levelsUp++;
            path = path.removeFirstSegments(1);
        }
        return levelsUp;
    }
}
