package com.ti.ccstudio.project.core.services;

import com.ti.ccstudio.devicemodel.ACPUProperties;
import com.ti.ccstudio.devicemodel.Device;
import com.ti.ccstudio.devicemodel.ISAFamily;
import com.ti.ccstudio.devicemodel.RealDevice;
import com.ti.ccstudio.project.core.internal.ProjectCoreMessages;
import com.ti.ccstudio.project.core.internal.ProjectCorePlugin;
import com.ti.ccstudio.project.core.internal.initializer.CCSInitializerCommand;
import com.ti.ccstudio.project.core.internal.services.ProjectSpecParser;
import com.ti.ccstudio.project.core.internal.settings.CCSProjectSettings;
import com.ti.ccstudio.project.core.internal.tools.CodegenToolDiscoveryManager;
import com.ti.ccstudio.project.core.util.ProjectCoreUtils;
import com.ti.ccstudio.system.setup.internal.TargetConfigurationUtils;
import com.ti.common.core.CommonCoreConstants;
import com.ti.common.core.ICommonTypes;
import com.ti.common.project.core.OutputType;
import com.ti.common.project.core.Version;
import com.ti.common.project.core.initializer.ProjectAttributes;
import com.ti.common.project.core.internal.CommonProjectCorePlugin;
import com.ti.common.project.core.internal.legacy.MacroContainingPath;
import com.ti.common.project.core.internal.services.AProjectCreationService;
import com.ti.common.project.core.internal.services.IProjectCreationCommand;
import com.ti.common.project.core.internal.services.IServiceCommand;
import com.ti.common.project.core.services.IServiceCallback;
import com.ti.common.project.core.services.IServiceCallback2;
import com.ti.common.project.core.templates.IProjectTemplate.BuildVariableData;
import com.ti.common.project.core.templates.IProjectTemplate.FileData;
import com.ti.common.project.core.templates.IProjectTemplate.FileData.Action;
import com.ti.common.project.core.templates.IProjectTemplate.PathVariableData;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import java.io.File;
import java.net.URI;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.ICDescriptor;
import org.eclipse.cdt.core.ICDescriptorOperation;
import org.eclipse.cdt.make.core.IMakeBuilderInfo;
import org.eclipse.cdt.make.core.MakeBuilder;
import org.eclipse.cdt.make.core.MakeCorePlugin;
import org.eclipse.cdt.make.core.MakeProjectNature;
import org.eclipse.cdt.make.core.scannerconfig.ScannerConfigNature;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.IProjectType;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.core.ManagedBuilderCorePlugin;
import org.eclipse.cdt.managedbuilder.core.ManagedCProjectNature;
import org.eclipse.core.resources.IFile;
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
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * The Project Creator Service.
 */
@SuppressWarnings("deprecation")
public final class ProjectCreator extends AProjectCreationService
{
    /* ============================================================================================
     *
     * Command Classes:
     *
     * *********************************************************************************************
     * ============================================================================================
     */

    @SuppressWarnings("javadoc")
    public static class CCSProjectCreationCommand
            extends ProjectModifier.CCSProjectModificationCommand implements IProjectCreationCommand
    {
        /* ========================================================================================
         *
         * Public Constants:
         *
         * *****************************************************************************************
         * ========================================================================================
         */

        /** Command option value. */
        public static final int FLAG__LAUNCH_WIZARD = 1;

        /** Command option value. */
        public static final int FLAG__DISALLOW_NAME_EDIT = 2;

        /** Command option value. */
        public static final int FLAG__DISALLOW_TYPE_EDIT = 4;

        /** Command option value. */
        public static final int FLAG__DISALLOW_DEVICE_EDIT = 8;

        /** Command option value. */
        public static final int FLAG__DISALLOW_LOCATION_EDIT = 0x10;

        /** Command option value. */
        public static final int FLAG__DISALLOW_TEMPLATE_CHANGE = 0x20;

        public static final int EVENT__CREATING_PROJECT = 100;

        /* ========================================================================================
         *
         * Public Command Data:
         *
         * *****************************************************************************************
         * ========================================================================================
         */

        /** Command argument. */
        public String name;

        /** Command argument. */
        public boolean autoAppendDeviceName;

        /** Command argument. */
        public File projectSpec;

        /** Command argument. */
        public IPath location;

        /** Command argument. */
        public ICommonTypes.ToolChain toolChain;

        /** Command argument. */
        public Set<String> configurationNames;

        /** Command argument. */
        public String defaultConfigurationName;

        /** Command argument. */
        public String artifactName;

        /** Command argument. */
        public String artifactExtension;

        /** Command argument. */
        public boolean autoGenerateMakefiles = true;

        /** Command argument. */
        public IPath buildLocation;

        /** Command argument. */
        public String buildCommand;

        /** Command argument. */
        public Set<String> buildCommandFlags;

        /** Command argument. */
        public String buildTarget;

        /** Command argument. */
        public String cleanTarget;

        /** Command argument. */
        public int wizardFlags;

        /** Command argument. */
        public boolean ignoreDefaultDeviceSettings;

        /* ========================================================================================
         *
         * Private Command Data:
         *
         * *****************************************************************************************
         * ========================================================================================
         */

        private IProjectType projectType;

        private final Set<PathVariableData> pathVariables = new LinkedHashSet<PathVariableData>();

        private final Set<BuildVariableData> buildVariables = new LinkedHashSet<BuildVariableData>();

        private final List<FileData> filesToCopy = new LinkedList<FileData>();

        private final List<FileData> filesToLink = new LinkedList<FileData>();

        private final Set<String> slaveProjectsToCreate = new LinkedHashSet<String>();

        public final List<CCSProjectCreationCommand> subCmds = new LinkedList<CCSProjectCreationCommand>();

        /* ========================================================================================
         *
         * Constructors:
         *
         * *****************************************************************************************
         * ========================================================================================
         */

        /**
         * Constructor.
         *
         * @param name String name
         * @param device Device the project runs on
         */
        public CCSProjectCreationCommand(String name, Device device)
        {
            // The project handle is resolved from the name before the null assertion runs.
            super(ResourcesPlugin.getWorkspace().getRoot().getProject(name), device);
            Assert.isNotNull(name);
            this.name = name;
        }

        /**
         * Constructor.
         *
         * @param projectSpecFile File location of the project.spec file
         */
        public CCSProjectCreationCommand(File projectSpecFile)
        {
            this(projectSpecFile, null);
        }

        /**
         * Constructor.
         *
         * @param projectSpecFile File location of the project.spec file
         * @param device device
         */
        public CCSProjectCreationCommand(File projectSpecFile, Device device)
        {
            super(device);
            Assert.isNotNull(projectSpecFile);
            // The name stays null for spec-based commands; the parser supplies names for the
            // sub-commands.
            this.name = null;
            this.projectSpec = projectSpecFile;
        }

        /* ========================================================================================
         *
         * Public Methods:
         *
         * *****************************************************************************************
         * ========================================================================================
         */

        /**
         * Returns the name of the new project.
         *
         * @return String name
         */
        public String getName()
        {
            return name;
        }

        /**
         * Returns the project type.
         *
         * @return IProjectType project type
         */
        public IProjectType getProjectType()
        {
            return projectType;
        }

        /**
         * Sets the custom location for the project.
         *
         * @param location The location, or <code>null</code> for default
         */
        public void setLocation(IPath location)
        {
            this.location = location;
        }

        /**
         * Returns the custom location for the project.
         *
         * @return IPath location
         */
        public IPath getLocation()
        {
            return location;
        }

        /**
         * Sets whether we should launch a wizard for this project.
         *
         * @param launch <code>true</code> if we should launch a wizard
         */
        public void setLaunchWizard(boolean launch)
        {
            if (launch)
                wizardFlags |= FLAG__LAUNCH_WIZARD;
            else
                wizardFlags &= ~FLAG__LAUNCH_WIZARD;
        }

        /**
         * Gets whether we should launch a wizard for this provider.
         *
         * @return boolean whether we should launch a wizard
         */
        public boolean getLaunchWizard()
        {
            // True whenever the launch bit is set, regardless of the other wizard flags.
            if ((wizardFlags & FLAG__LAUNCH_WIZARD) != 0)
                return true;
            return false;
        }

        /**
         * Collects the template files marked to open on creation, then those of every sub-command,
         * recursively. A LinkedHashSet keeps the order and drops duplicates.
         */
        public Set<IFile> getFilesToOpen()
        {
            Set<IFile> filesToOpen = new LinkedHashSet<IFile>();
            if (template != null)
            {
                for (FileData fd : template.getFiles())
                {
                    if (fd.openOnCreation && fd.targetResource instanceof IFile)
                    {
                        filesToOpen.add((IFile) fd.targetResource);
                    }
                }
            }
            for (CCSProjectCreationCommand subCmd : subCmds)
            {
                filesToOpen.addAll(subCmd.getFilesToOpen());
            }
            return filesToOpen;
        }

        /**
         * Defines a new path variable.
         *
         * @param name The name of the path variable
         * @param value The value of the path variable
         * @param isProjectScope Whether the path variable is project-local, or workspace-global
         */
        public void definePathVariable(String name, String value, boolean isProjectScope)
        {
            pathVariables.add(new PathVariableData(name, value, isProjectScope));
        }

        /**
         * Defines a new build variable.
         *
         * @param name The name of the build variable
         * @param value The value of the build variable
         * @param type Type of the build variable
         * @param contextType Where the build variable definition is applicable
         *        ({@link IBuildMacroProvider#CONTEXT_WORKSPACE} or
         *        {@link IBuildMacroProvider#CONTEXT_PROJECT})
         * @param applicableConfigurations Names of configurations where the build variable
         *        is applicable; an empty set means that the variable is applicable in all configurations
         */
        public void defineBuildVariable(String name, String value, int type, int contextType, Set<String> applicableConfigurations)
        {
            buildVariables
                    .add(new BuildVariableData(name, value, type, contextType, applicableConfigurations));
        }

        /**
         * @deprecated Use {@link #defineBuildVariable(String, String, int, int, Set)} instead.
         */
        @Deprecated
        public void defineBuildMacro(String name, String value, int type, int contextType, Set<String> applicableConfigurations)
        {
            buildVariables
                    .add(new BuildVariableData(name, value, type, contextType, applicableConfigurations));
        }

        /**
         * Copies a file to the new project.
         *
         * @param location The location of the file to copy into the project
         * @param targetDirectory The target directory where the copied file shall live, or
         *        <code>null</code> for the project root directory
         * @param applicableConfigurations Names of configurations where the resource shall be included in a build,
         *        or <code>null</code> for all configurations
         */
        public void copyFile(URI location, IPath targetDirectory, Set<String> applicableConfigurations)
        {
            filesToCopy.add(new FileData(location, targetDirectory, Action.COPY, applicableConfigurations));
        }

        @SuppressWarnings("javadoc")
        public void linkFile(URI location, IPath targetDirectory, boolean createVirtualFolders, Set<String> applicableConfigurations)
        {
            FileData fd = new FileData(location, targetDirectory, Action.LINK, applicableConfigurations);
            fd.createVirtualFolders = createVirtualFolders;
            filesToLink.add(fd);
        }

        /**
         * Creates a link to a file into the new project.
         *
         * @param location The location of the linked file
         * @param targetDirectory The target directory within the project, or <code>null</code>
         *        for the project root directory
         * @param applicableConfigurations Names of configurations where the resource shall be included in a build,
         *        or <code>null</code> for all configurations
         *
         * @deprecated Use {@link #linkFile(URI, IPath, boolean, Set)} instead
         */
        @Deprecated public void linkFile(URI location, IPath targetDirectory, Set<String> applicableConfigurations)
        {
            filesToLink.add(new FileData(location, targetDirectory, Action.LINK, applicableConfigurations));
        }

        @SuppressWarnings("javadoc")
        public void createSlaveProject(ACPUProperties.SlaveProjectDirective slave)
        {
            slaveProjectsToCreate.add(slave.id);
        }

        /* ========================================================================================
         *
         * Internal Methods:
         *
         * *****************************************************************************************
         * ========================================================================================
         */

        @Override protected Map<String, Object> getInitializerData()
        {
            Map<String, Object> initializerData = super.getInitializerData();
            CCSInitializerCommand.setCreateSlaveProjects(slaveProjectsToCreate, initializerData);
            CCSInitializerCommand.setIgnoreDefaultDeviceSettings(ignoreDefaultDeviceSettings,
                    initializerData);
            return initializerData;
        }

        @Override public boolean validate(IServiceCallback callback)
                throws CoreException
        {
            // During creation, createCCSProject sets JIT mode and stores the first result. Later
            // validate calls in that run then return the cached answer and do not redo defaulting
            // or the existence checks.
            if (inJITValidationMode && (jitValidationResult != null))
            {
                return jitValidationResult;
            }

            // A project-spec command is only checked for the spec file's existence. Everything
            // below it is skipped, and the real validation happens on the sub-commands the parser
            // produces.
            if (projectSpec != null)
            {
                if (!projectSpec.isFile())
                {
                    callback
                            .handleError(
                                    NLS.bind(
                                            ProjectCoreMessages.projectCreator_msg_projectSpecNotFound,
                                            projectSpec.getAbsolutePath()),
                                    0);
                    return false;
                }
                return true;
            }
            else
            {
                if (device == null)
                {
                    callback.handleError(
                            ProjectCoreMessages.projectModifier_msg_nullDevice, 1);
                    return false;
                }
            }

            // This must happen before the existence checks below, so that the checks test the
            // final, device-suffixed name.
            if (autoAppendDeviceName)
            {
                name = composeUniqueProjectName(name, device);
            }

            ISAFamily isaFamily = device.getISAFamily();

            // Determine the project type for the device's ISA family
            projectType =
                    ManagedBuildManager.getProjectType(MessageFormat.format(
                            FMT__PROJECT_TYPE,
                            new Object[] { isaFamily.getId() }));

            // Before we call the superclass 'validate' method, which does further
            // validation of other data, see if a project with the given name
            // already exists.
            if (inJITValidationMode)
            {
                IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();

                // Ensure that project doesn't already exist:
                IProject existingProject = root.getProject(name);
                if (existingProject.exists())
                {
                    callback.handleError(
                            NLS.bind(
                                    ProjectCoreMessages.projectCreator_msg_projectExists,
                                    name), 0);
                    return false;
                }

                // Ensure that project location doesn't already exist:
                File projectDir = null;
                if (location != null)
                {
                    projectDir = location.toFile();
                }
                else
                {
                    projectDir = root.getLocation().append(name).toFile();
                }

                // If the directory exists, fail if it already holds a project:
                if ((projectDir != null) && projectDir.exists())
                {
                    if (new File(projectDir, ".project").isFile()) //$NON-NLS-1$
                    {
                        callback.handleError(NLS.bind(ProjectCoreMessages.projectCreator_msg_fileExists, projectDir), 0);
                        return false;
                    }

                }
            }

            if (outputType == null)
            {
                outputType = OutputType.EXECUTABLE.createReference();
                callback.handleInfo(
                        NLS.bind(
                                ProjectCoreMessages.projectCreator_msg_defaultingTo,
                                ProjectCoreMessages.projectCreator_msg_noOutputType,
                                outputType), 0);
            }

            // A DEFAULT output type, whether given or the result of the step above, is normalised
            // to EXECUTABLE. Later code compares output types by sub-type and needs a concrete
            // one.
            if (outputType.getReference() == OutputType.DEFAULT)
            {
                outputType = OutputType.EXECUTABLE.createReference();
            }

            if (endianness == null)
            {
                endianness = device.getDefaultEndianness();
                if (endianness != null)
                {
                    callback.handleInfo(
                            NLS.bind(
                                    ProjectCoreMessages.projectCreator_msg_defaultingTo,
                                    ProjectCoreMessages.projectCreator_msg_noEndianness,
                                    endianness), 0);
                }
            }

            // An explicit tool version overrides any toolChain argument. TI is the fallback when
            // neither is given.
            if (toolVersion != null)
                toolChain = toolVersion.toolChain;
            if (toolChain == null)
                toolChain = ICommonTypes.ToolChain.TI;

            // Identify the default codegen tool version installed for this device:

            Version highestAvailableVersion =
                CodegenToolDiscoveryManager.INSTANCE.getHighestAvailableToolVersion(
                        isaFamily,
                        toolChain);

            // A missing or ZERO highest version means no code generation tools are installed for
            // this ISA family and tool chain. Validation then fails with the noCGT error.
            if ((highestAvailableVersion != null) && (highestAvailableVersion != Version.ZERO))
            {
                // Identify a default codegen tool version:
                if (toolVersion == null)
                {
                    toolVersion = highestAvailableVersion;
                    callback.handleInfo(
                            NLS.bind(
                                    ProjectCoreMessages.projectCreator_msg_defaultingTo,
                                    ProjectCoreMessages.projectCreator_msg_noToolVersion,
                                    toolVersion), 0);
                }

                // Identify a default output format, based on tool version and device:

                if (outputFormat == null)
                {
                    // The default output format depends on the chosen tool version, so the version
                    // has to be settled first.
                    boolean supportsElf = ProjectCoreUtils.supportsElf(device, toolVersion);
                    outputFormat = device.getDefaultOutputFormat(supportsElf);
                    if (outputFormat != null)
                    {
                        callback.handleInfo(
                                NLS.bind(
                                        ProjectCoreMessages.projectCreator_msg_defaultingTo,
                                        ProjectCoreMessages.projectCreator_msg_noOutputFormat,
                                        outputFormat), 0);
                    }
                }

                // Identify default linker command file and runtime support library:
                ProjectAttributes context = ProjectAttributes.createFrom(getInitializerData());
                // The linker command file and runtime library apply only to executables. For other
                // output types they may stay null.
                if (outputType.isSubTypeOf(OutputType.EXECUTABLE))
                {
                    if (linkerCommandFile == null)
                    {
                        IPath defaultFilePath = device.getDefaultLinkerCommandFile(context);

                        if (defaultFilePath != null)
                        {
                            linkerCommandFile = new FileData(
                                    CTIProjectCoreUtils.asURI(defaultFilePath),
                                    Action.COPY);
                        }

                        if (linkerCommandFile != null)
                        {
                            callback.handleInfo(
                                    NLS.bind(
                                            ProjectCoreMessages.projectCreator_msg_defaultingTo,
                                            ProjectCoreMessages.projectCreator_msg_noCmdFile,
                                            defaultFilePath), 0);
                        }
                    }

                    if (runtimeSupportLibrary == null)
                    {
                        boolean supportsAutoRts = ProjectCoreUtils.supportsAutoRts(device.getISAFamily(),
                                toolVersion);
                        IPath defaultFilePath = device.getDefaultRuntimeSupportLibrary(context,
                                supportsAutoRts);

                        if (defaultFilePath != null)
                        {
                            runtimeSupportLibrary = new FileData(
                                    CTIProjectCoreUtils.asURI(defaultFilePath),
                                    Action.LINK);
                        }

                        if (runtimeSupportLibrary != null)
                        {
                            callback.handleInfo(
                                    NLS.bind(
                                            ProjectCoreMessages.projectCreator_msg_defaultingTo,
                                            ProjectCoreMessages.projectCreator_msg_noRTSLibrary,
                                            defaultFilePath), 0);
                        }
                    }

                    // Fall back to empty file data:
                    if (linkerCommandFile == null)
                    {
                        linkerCommandFile = new FileData(
                                CommonCoreConstants.EMPTY_URI,
                                Action.COPY);
                    }
                    if (runtimeSupportLibrary == null)
                    {
                        runtimeSupportLibrary = new FileData(
                                CommonCoreConstants.EMPTY_URI,
                                Action.LINK);
                    }
                }

                // If the configured build location is relative and
                // doesn't refer to a path variable, then it must
                // be relative to the project root folder:
                if ((buildLocation != null) && !buildLocation.isAbsolute())
                {
                    if (!buildLocation.toString().startsWith("${"))
                    {
                        buildLocation =
                                MacroContainingPath.fromOSString(CTIProjectCoreUtils.createMacroRef("PROJECT_ROOT")).append(buildLocation); //$NON-NLS-1$
                    }
                }

                // Do the superclass validation:
                return super.validate(callback);
            }
            else
            {
                callback.handleError(
                        NLS.bind(
                                ProjectCoreMessages.projectCreator_msg_noCGT,
                                device.getISAFamily().getName()), 0);
            }

            return false;
        }

    }

    @Deprecated
    @SuppressWarnings("deprecation")
    public static class StandardMakeProjectCreationCommand extends
            AServiceCommand
    {
        public final String name;
        public IPath location;
        public IPath buildLocation;
        public String buildCommand;
        public Set<String> buildCommandFlags;
        public String makefileName;
        public String buildTarget;
        public String cleanTarget;
        public Set<String> referencedProjectNames;
        private final Set<PathVariableData> pathVariables = new LinkedHashSet<PathVariableData>();
        private final List<FileData> filesToCopy = new LinkedList<FileData>();
        private final List<FileData> filesToLink = new LinkedList<FileData>();

        public StandardMakeProjectCreationCommand(String name)
        {
            Assert.isNotNull(name);
            this.name = name;
        }

        /**
         * Defines a new path variable.
         *
         * @param name The name of the path variable
         * @param value The value of the path variable
         * @param isProjectScope Whether the path variable is project-local, or workspace-global
         */
        public void definePathVariable(String name, String value, boolean isProjectScope)
        {
            pathVariables.add(new PathVariableData(name, value, isProjectScope));
        }

        /**
         * Copies a file to the new project.
         *
         * @param location The location of the file to copy into the project
         * @param targetDirectory The target directory where the copied file shall live, or
         *        <code>null</code> for the project root directory
         */
        public void copyFile(URI location, IPath targetDirectory)
        {
            filesToCopy.add(new FileData(location, targetDirectory, Action.COPY, null));
        }

        /**
         * Creates a link to a file into the new project.
         *
         * @param location The location of the linked file
         * @param targetDirectory The target directory within the project, or <code>null</code>
         *        for the project root directory
         */
        public void linkFile(URI location, IPath targetDirectory)
        {
            filesToLink.add(new FileData(location, targetDirectory, Action.LINK, null));
        }
    }

    /* ============================================================================================
     *
     * Static Data:
     *
     * *********************************************************************************************
     * ============================================================================================
     */
    public static String PROJECT_SPEC_FILE_EXTENSION = "projectspec";
    private static final String FMT__PROJECT_TYPE = "com.ti.ccstudio.buildDefinitions.{0}.ProjectType"; //$NON-NLS-1$

    /* ============================================================================================
     *
     * Public Constants:
     *
     * *********************************************************************************************
     * ============================================================================================
     */

    public static final ProjectCreator INSTANCE = new ProjectCreator();

    /* ============================================================================================
     *
     * Constructors:
     *
     * *********************************************************************************************
     * ============================================================================================
     */

    private ProjectCreator()
    {
    }

    /* ============================================================================================
     *
     * Public Methods:
     *
     * *********************************************************************************************
     * ============================================================================================
     */

    public IProjectCreationCommand createCommand(String newProjectName, IProject existingProject)
    {
        if (!ProjectCoreUtils.isCCSProject(existingProject))
        {
            return null;
        }

        CCSProjectCreationCommand cmd = new CCSProjectCreationCommand(newProjectName,
                ProjectCoreUtils.getDevice(existingProject));
        cmd.outputType = CTIProjectCoreUtils.getOutputType(existingProject);
        cmd.endianness = CTIProjectCoreUtils.getEndianness(existingProject);
        cmd.toolVersion = ProjectCoreUtils.getCodegenVersion(existingProject);
        cmd.outputFormat = CTIProjectCoreUtils.getOutputFormat(existingProject);
        return cmd;
    }

    public IProject run(IServiceCommand cmd, IServiceCallback callback, IProgressMonitor monitor)
            throws CoreException
    {
        Assert.isTrue(cmd instanceof CCSProjectCreationCommand);
        return createCCSProject((CCSProjectCreationCommand) cmd, callback, monitor);
    }

    /**
     * Runs the given CCS project creation command.

     * @param cmd The command to run
     * @param callback Callback object
     *
     * @return IProject The created project, or <code>null</code>
     *
     * @throws CoreException on Eclipse errors
     */
    public IProject createCCSProject(CCSProjectCreationCommand cmd, IServiceCallback callback)
            throws CoreException
    {
        return createCCSProject(cmd, callback, null);
    }

    /**
     * Runs the given CCS project creation command.

     * @param cmd The command to run
     * @param callback Callback object
     * @param monitor Progress monitor
     *
     * @return IProject The created project, or <code>null</code>
     *
     * @throws CoreException on Eclipse errors
     */
    public synchronized IProject createCCSProject(
            final CCSProjectCreationCommand cmd,
            IServiceCallback callback,
            IProgressMonitor monitor)
                    throws CoreException
    {
        if (callback == null)
            callback = NULL_CALLBACK;

        if (monitor == null)
            monitor = new NullProgressMonitor();

        monitor.beginTask(ProjectCoreMessages.projectCreator_task_creatingProjects, 100);
        try
        {
            // A spec file can describe several projects. Each parsed sub-command is created
            // recursively with an equal share of the 100 progress units, e.g. 3 sub-commands get
            // 33 units each.
            if (cmd.projectSpec != null)
            {
                ProjectSpecParser parser = new ProjectSpecParser(cmd.projectSpec);
                List<CCSProjectCreationCommand> subCommands = parser.parse(cmd, callback);
                if (subCommands == null)
                {
                    return null;
                }

                IProject firstProject = null;
                for (CCSProjectCreationCommand subCmd : subCommands)
                {
                    IProject project = createCCSProject(
                            subCmd,
                            callback,
                            new SubProgressMonitor(monitor, 100 / subCommands.size()));
                    if (project != null)
                    {
                        // This is overwritten on every success, so the returned project is the
                        // last one created, not the first.
                        firstProject = project;
                    }
                }

                return firstProject;
            }

            if (callback instanceof IServiceCallback2)
            {
                ((IServiceCallback2) callback).handleEvent(CCSProjectCreationCommand.EVENT__CREATING_PROJECT,
                        new Object[] { cmd.name });
            }

            // First, validate the command and remember the result for later validation calls.
            cmd.inJITValidationMode = true;
            if (!(cmd.jitValidationResult = cmd.validate(callback)))
            {
                return null;
            }

            // Launch the wizard, if requested.
            if ((cmd.wizardFlags & CCSProjectCreationCommand.FLAG__LAUNCH_WIZARD) != 0)
            {
                IServicesUIDelegate uiDelegate = ProjectCorePlugin.getDefault().getServicesUIDelegate();
                if (uiDelegate != null)
                {
                    uiDelegate.run(this, cmd);
                    return null;
                }
            }

            // Create the single program or library project.
            final CCSProjectCreationCommand finalCmd = cmd;
            final IServiceCallback finalCallback = callback;
            final IProgressMonitor finalMonitor = monitor;
            final IProject[] projectHolder = new IProject[1];

            // Create and configure the new project within a single workspace operation:
            IWorkspace ws = ResourcesPlugin.getWorkspace();
            // All creation and configuration steps run as one workspace operation under the build
            // rule. AVOID_UPDATE batches resource change notifications until the operation ends.
            ws.run(new IWorkspaceRunnable() {
                @Override
                public void run(IProgressMonitor monitor) throws CoreException
                {
                    // The project is created first, taking 60% of progress, and then the shared
                    // modification command applies the remaining settings, taking 40%.
                    projectHolder[0] = internalCreateCCSProject(finalCmd,
                            new SubProgressMonitor(finalMonitor, 60));

                    if (projectHolder[0] == null)
                    {
                        return;
                    }

                    ProjectModifier.INSTANCE.modifyCCSProject(finalCmd, finalCallback,
                            new SubProgressMonitor(finalMonitor, 40));


                    // Initialize build configurations:
                    initializeBuildConfigurations(projectHolder[0], finalCmd);

                    // Copy files into and/or out of the project:
                    addCopiedResources(finalCmd.filesToCopy, projectHolder[0], finalCallback);

                    // Perform any tasks necessary to migrate the
                    // project's macros.ini file (if any).
                    ProjectServiceUtils.migrateMacrosIniFile(projectHolder[0]);

                    // Define any path variables that may be necessary:
                    definePathVariables(finalCmd.pathVariables, projectHolder[0], finalCallback);

                    // Define any build variables that may be necessary:
                    defineBuildVariables(finalCmd.buildVariables, projectHolder[0], finalCallback);

                    // Then link any linked files/folders to the project:
                    addLinkedResources(finalCmd.filesToLink, projectHolder[0], finalCallback);

                    // Save any settings that may have been changed.
                    ManagedBuildManager.updateCoreSettings(projectHolder[0]);

                    // Also, save build information object.
                    ManagedBuildManager.saveBuildInfo(projectHolder[0], true);
                }
            }, ws.getRuleFactory().buildRule(), IWorkspace.AVOID_UPDATE, null);

            // This runs outside the workspace operation, after the project has been fully set up.
            TargetConfigurationUtils.setFirstFoundTargetConfigToActive(projectHolder[0]);

            return projectHolder[0];
        }
        finally
        {
            monitor.done();
        }
    }

    private static IProject internalCreateCCSProject(
            CCSProjectCreationCommand cmd,
            IProgressMonitor monitor)
                    throws CoreException
    {
        // The 12 units are 5 for CDT project creation, 2 for refresh, 1 each for the nature and
        // the builder, 1 for configurations and 1 for the C to C++ conversion. One unit is never
        // reported.
        monitor.beginTask("", 12); //$NON-NLS-1$
        try
        {
            IWorkspace workspace = ResourcesPlugin.getWorkspace();

            IProject projectHandle = workspace.getRoot().getProject(cmd.name);
            IProjectDescription projectDescription;

            projectDescription = workspace.newProjectDescription(cmd.name);

            if (cmd.location != null)
            {
                projectDescription.setLocationURI(cmd.location.toFile().toURI());
            }

            IProject project = CCorePlugin.getDefault().createCProject(
                    /* Project Description */
                    projectDescription,
                    /* Project Handle */
                    projectHandle,
                    /* Progress Monitor */
                    new SubProgressMonitor(monitor, 5),
                    /* Project ID */
                    ManagedBuilderCorePlugin.MANAGED_MAKE_PROJECT_ID);

            // Convert project to a CDT Managed Build Project:

            project.refreshLocal(IResource.DEPTH_INFINITE,
                    new SubProgressMonitor(monitor, 2));
            // The managed nature and builder must be present before build information and the
            // managed project are created below.
            ManagedCProjectNature.addManagedNature(project,
                    new SubProgressMonitor(monitor, 1));
            ManagedCProjectNature.addManagedBuilder(project,
                    new SubProgressMonitor(monitor, 1));

            // Create build information:
            IManagedBuildInfo buildInfo = ManagedBuildManager.createBuildInfo(project);
            IManagedProject managedProject = ManagedBuildManager.createManagedProject(
                    project,
                    cmd.projectType);

            // This marks the build definitions with the current version so they are not treated as
            // ones needing conversion.
            ManagedBuildManager.setNewProjectVersion(project);

            createBuildConfigurations(managedProject, buildInfo, cmd);
            monitor.worked(1);

            ManagedBuildManager.initBuildInfoContainer(project);

            // Convert from "C project" to "CC project"
            CCorePlugin.getDefault().convertProjectFromCtoCC(project,
                    new SubProgressMonitor(monitor, 1));

            // Initialize the project; files are copied and linked later:
            CommonProjectCorePlugin.getDefault().getProjectInitializer(managedProject).initialize(
                    cmd.getInitializerData());

            return project;
        }
        catch (BuildException bx)
        {
            throw new CoreException(
                    ProjectCorePlugin.createStatus(
                            IStatus.ERROR,
                            0,
                            bx.getLocalizedMessage(), bx));
        }
        finally
        {
            monitor.done();
        }
    }

    private static void createBuildConfigurations(
            IManagedProject project, IManagedBuildInfo buildInfo,
            CCSProjectCreationCommand cmd)
                    throws CoreException
    {
        // Create default set of build configurations if needed:
        if (cmd.configurationNames == null)
        {
            if (cmd.outputType.isSubTypeOf(OutputType.EXECUTABLE) ||
                    cmd.outputType.isSubTypeOf(OutputType.STATIC_LIBRARY))
            {
                // LinkedHashSet keeps "Debug" first, which makes it the default configuration.
                cmd.configurationNames =
                        new LinkedHashSet<String>(
                                Arrays.asList(new String[] { "Debug", "Release" })); //$NON-NLS-1$ //$NON-NLS-2$
            }
            else
            {
                cmd.configurationNames =
                        new LinkedHashSet<String>(
                                Arrays.asList(new String[] { "Default" })); //$NON-NLS-1$
            }
        }

        // Create a configuration for each requested name, based on the matching
        // project type configuration or else on the first one
        for (String buildConfigurationName : cmd.configurationNames)
        {
            // The base configuration is the project-type configuration whose name matches,
            // ignoring case. If none matches, the first one is used. This assumes the project type
            // defines at least one configuration.
            IConfiguration baseConfiguration = project.getProjectType().getConfigurations()[0];
            for (IConfiguration c : project.getProjectType().getConfigurations())
            {
                if (c.getName().equalsIgnoreCase(buildConfigurationName))
                {
                    baseConfiguration = c;
                    break;
                }
            }
            IConfiguration newConfiguration = project.createConfiguration(
                    /* Parent */
                    baseConfiguration,
                    /* ID */
                    CTIProjectCoreUtils.generateChildId(baseConfiguration));

            // Set configuration's name.
            newConfiguration.setName(buildConfigurationName);

            // Ensure artifact name matches project-global artifact name.
            newConfiguration.setArtifactName(project.getDefaultArtifactName());

            // The first configuration created becomes the default, unless a default was already
            // set. A defaultConfigurationName can override this later in
            // initializeBuildConfigurations.
            if (buildInfo.getDefaultConfiguration() == null)
                buildInfo.setDefaultConfiguration(newConfiguration);
        }

        // Mark build information object as complete:
        buildInfo.setValid(true);
    }

    private static void initializeBuildConfigurations(IProject project,
                                                      CCSProjectCreationCommand cmd)
                                                              throws CoreException
    {
        for (IConfiguration configuration : CTIProjectCoreUtils.getManagedProject(project)
                .getConfigurations())
        {
            // Give configuration's artifact the specified name and extension.
            if (cmd.artifactName != null)
            {
                configuration.setArtifactName(cmd.artifactName);
            }

            if (cmd.artifactExtension != null)
            {
                configuration.setArtifactExtension(cmd.artifactExtension);
            }

            // Set custom makefile generation information (if specified).

            if (!cmd.autoGenerateMakefiles)
            {
                configuration.getEditableBuilder().setManagedBuildOn(false);
                if (cmd.buildLocation != null)
                {
                    configuration.getEditableBuilder().setBuildPath(cmd.buildLocation.toString());
                }
            }

            if (cmd.buildCommand != null)
            {
                configuration.getEditableBuilder().setCommand(cmd.buildCommand);
            }

            if (cmd.buildCommandFlags != null)
            {
                // Flags are joined in set order, each followed by a space. For example, {"-k",
                // "-j"} gives "-k -j ".
                StringBuilder buildArguments = new StringBuilder();
                for (String flag : cmd.buildCommandFlags)
                {
                    buildArguments.append(flag + ' ');
                }

                configuration.getEditableBuilder().setArguments(buildArguments.toString());
            }

            if (cmd.buildTarget != null)
            {
                // The build target is used for both auto and incremental builds.
                configuration.getEditableBuilder().setBuildAttribute(
                        "org.eclipse.cdt.make.core.build.target.auto", //$NON-NLS-1$
                        cmd.buildTarget);
                configuration.getEditableBuilder().setBuildAttribute(
                        "org.eclipse.cdt.make.core.build.target.inc", //$NON-NLS-1$
                        cmd.buildTarget);
            }

            if (cmd.cleanTarget != null)
            {
                configuration.getEditableBuilder().setBuildAttribute(
                        "org.eclipse.cdt.make.core.build.target.clean", //$NON-NLS-1$
                        cmd.cleanTarget);
            }
        }

        // Remember the default build configuration for this project:
        if (cmd.defaultConfigurationName != null)
        {
            // An unknown default configuration name is silently ignored. When the name matches, it
            // is stored in both the CCS settings and the CDT build info.
            IConfiguration defaultConfiguration =
                    CTIProjectCoreUtils.findBuildConfigurationByName(cmd.defaultConfigurationName, project);
            if (defaultConfiguration != null)
            {
                CCSProjectSettings.setDefaultBuildConfiguration(project, defaultConfiguration, true);
                CTIProjectCoreUtils.getBuildInfo(project).setDefaultConfiguration(defaultConfiguration);
            }
        }
    }

    /**
     * Runs the given command to create a standard (i.e., non-program or -common) make project.
     *
     * @param cmd The command to run
     * @param callback Callback object
     *
     * @return IProject The created project, or <code>null</code>
     *
     * @throws CoreException on Eclipse errors
     */
    @Deprecated
    public synchronized IProject createStandardMakeProject(
            final StandardMakeProjectCreationCommand cmd,
            IServiceCallback callback)
                    throws CoreException
    {
        if (callback == null)
            callback = NULL_CALLBACK;

        final StandardMakeProjectCreationCommand finalCmd = cmd;
        final IServiceCallback finalCallback = callback;
        final IProgressMonitor finalMonitor = new NullProgressMonitor();
        final IProject[] projectHolder = new IProject[1];

        IWorkspace ws = ResourcesPlugin.getWorkspace();
        ws.run(new IWorkspaceRunnable() {
            @Override
            public void run(IProgressMonitor monitor) throws CoreException
            {
                // Create the standard project
                projectHolder[0] = internalCreateStandardMakeProject(finalCmd, finalMonitor);
                if (projectHolder[0] == null)
                {
                    return;
                }

                if (finalCmd.referencedProjectNames != null)
                {
                    // References are set before files are copied and variables are defined, and
                    // only when names were given.
                    ProjectModifier.setProjectReferences(
                            finalCmd.referencedProjectNames, projectHolder[0], finalCallback);
                }

                // Copy files into and/or out of the project:
                addCopiedResources(finalCmd.filesToCopy, projectHolder[0], finalCallback);

                // Perform any tasks necessary to migrate the
                // project's macros.ini file (if any).
                ProjectServiceUtils.migrateMacrosIniFile(projectHolder[0]);

                // Define any path variables that may be necessary:
                if (finalCmd.pathVariables != null)
                {
                    definePathVariables(finalCmd.pathVariables, projectHolder[0], finalCallback);
                }

                // Then link any linked files/folders to the project:
                addLinkedResources(finalCmd.filesToLink, projectHolder[0], finalCallback);
            }
        }, ws.getRuleFactory().buildRule(), IWorkspace.AVOID_UPDATE, null);

        TargetConfigurationUtils.setFirstFoundTargetConfigToActive(projectHolder[0]);

        return projectHolder[0];
    }

    private static IProject internalCreateStandardMakeProject(
            StandardMakeProjectCreationCommand cmd, IProgressMonitor monitor) throws CoreException
    {
        // The 2 units cover the CDT conversion and the make nature. The other steps pass null
        // monitors.
        monitor.beginTask("", 2); //$NON-NLS-1$

        try
        {
            IWorkspace workspace = ResourcesPlugin.getWorkspace();
            IProject project = workspace.getRoot().getProject(cmd.name);
            IProjectDescription projectDescription = workspace.newProjectDescription(cmd.name);
            if (cmd.location != null)
            {
                projectDescription.setLocationURI(cmd.location.toFile().toURI());
            }
            project.create(projectDescription, null);

            project.open(null);

            project.refreshLocal(IResource.DEPTH_INFINITE, null);

            // Add CDT nature to the project
            CCorePlugin.getDefault().convertProjectToCC(
                    project,
                    new SubProgressMonitor(monitor, 1),
                    MakeCorePlugin.MAKE_PROJECT_ID);

            // Add Make Project nature
            MakeProjectNature.addNature(project, new SubProgressMonitor(monitor, 1));

            // Add Scanner Config nature:
            ScannerConfigNature.addScannerConfigNature(project);

            IMakeBuilderInfo buildInfo =
                    MakeCorePlugin.createBuildInfo(project, MakeBuilder.BUILDER_ID);

            // Determine the native make build location to be used:
            IPath buildLocation = project.getFullPath().makeRelative();
            if (cmd.buildLocation != null)
            {
                // A relative path that does not start with '$' is resolved under the project. For
                // example, project "p" with "Debug" gives "p/Debug". Absolute paths and paths
                // starting with a variable are used unchanged.
                if (!cmd.buildLocation.isAbsolute() &&
                        (cmd.buildLocation.segmentCount() <= 0
                        || !cmd.buildLocation.segment(0).startsWith("$")))
                {
                    buildLocation = buildLocation.append(cmd.buildLocation);
                }
                else
                {
                    buildLocation = cmd.buildLocation;
                }
            }

            // Determine the native make command to be used:
            String buildCommand = "${eclipse_home}/../utils/gmake/gmake"; //$NON-NLS-1$
            if (cmd.buildCommand != null)
            {
                buildCommand = cmd.buildCommand;
            }

            // Determine the native make command-line arguments to be used:
            StringBuilder buildArguments = new StringBuilder();
            // Explicit flags replace the defaults entirely, including any makefileName. Without
            // flags the arguments are "-k", or for example "-k -f build.mk" when a makefile name
            // is given.
            if (cmd.buildCommandFlags != null)
            {
                for (String flag : cmd.buildCommandFlags)
                {
                    buildArguments.append(flag + ' ');
                }
            }
            else
            {
                buildArguments.append("-k"); //$NON-NLS-1$

                if (cmd.makefileName != null)
                {
                    buildArguments.append(" -f " + cmd.makefileName); //$NON-NLS-1$
                }
            }

            // Update the project's CDT Build Information:

            buildInfo.setUseDefaultBuildCmd(false);
            buildInfo.setBuildAttribute(IMakeBuilderInfo.BUILD_LOCATION, buildLocation.toString());
            buildInfo.setBuildAttribute(IMakeBuilderInfo.BUILD_COMMAND, buildCommand);
            buildInfo.setBuildAttribute(IMakeBuilderInfo.BUILD_ARGUMENTS, buildArguments.toString());
            buildInfo.setErrorParsers(new String[] {
                    "com.ti.ccstudio.errorparser.CoffErrorParser", //$NON-NLS-1$
                    "com.ti.ccstudio.errorparser.AsmErrorParser", //$NON-NLS-1$
                    "com.ti.ccstudio.errorparser.LinkErrorParser", //$NON-NLS-1$
                });
            if (cmd.buildTarget != null)
            {
                buildInfo.setBuildAttribute(
                        IMakeBuilderInfo.BUILD_TARGET_INCREMENTAL,
                        cmd.buildTarget);
            }
            if (cmd.cleanTarget != null)
            {
                buildInfo.setBuildAttribute(
                        IMakeBuilderInfo.BUILD_TARGET_CLEAN,
                        cmd.cleanTarget);
            }

            ICDescriptorOperation op = new ICDescriptorOperation() {
                @Override
                public void execute(ICDescriptor descriptor, IProgressMonitor monitor)
                        throws CoreException
                {
                    // Any existing binary parser entry is removed before the COFF parser is
                    // registered, so only one entry remains.
                    descriptor.remove(CCorePlugin.BINARY_PARSER_UNIQ_ID);
                    descriptor.create(CCorePlugin.BINARY_PARSER_UNIQ_ID,
                            "com.ti.ccstudio.binaryparser.CoffParser"); //$NON-NLS-1$
                }
            };

            CCorePlugin.getDefault().getCDescriptorManager().runDescriptorOperation(project, op,
                    null);

            return project;
        }
        finally
        {
            monitor.done();
        }
    }

    /* =============================================================================================
     *
     * Public Static Methods:
     *
     * *********************************************************************************************
     * =============================================================================================
     */

    public static String composeUniqueProjectName(String baseProjectName, Device device)
    {
        // Example: base "blink" on a device whose composed name is "DevA" gives "blink_DevA". When
        // a real device has heterogeneous CPUs, the composed ISA name is appended as well, e.g.
        // "blink_DevA_Isa", so each CPU's project stays distinct.
        String uniqueName =
                baseProjectName + '_' + composeProjectName(device.getName(), false);

        boolean hasHeterogeneousCPUs = device.isReal()
                && ((RealDevice) device).hasHeterogeneousCPUs();
        if (hasHeterogeneousCPUs)
        {
            uniqueName += '_' + composeProjectName(device.getISA().getName(), false);
        }

        return uniqueName;
    }

    /**
     * Attempts to compose a project name that complies to standard C variable naming conventions
     * from the given non-conformant title.
     *
     * @param title The title to derive the name from
     * @param forceLowerCaseStart <code>true</code> if the name's start character should be lower case
     *
     * @return String project name
     */
    public static String composeProjectName(String title, boolean forceLowerCaseStart)
    {
        // Builds a C-identifier-like name from a free-form title. Example with forceLowerCaseStart
        // false: "Foo Bar-baz+" becomes "FooBarbazp". The space capitalises the next letter, '-'
        // is dropped and '+' becomes 'p'. With forceLowerCaseStart true, "AB_CD" becomes "ab_cd",
        // because a lowered letter keeps lowering the upper-case letters after it.
        StringBuilder sb = new StringBuilder();

        // Handle usual Code Composer device names:

        title = title.replaceAll("\\(.*separate config.*\\)", "");
        title = title.replaceAll("\\s-\\s", "_");

        // Process individual characters:

        boolean toUpperCase = false;
        boolean toLowerCase = false;
        boolean lowered = false;

        // Leading and trailing whitespace is trimmed first, so it can never trigger the upper-case
        // rule for the first character.
        char[] chars = title.trim().toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            char c = chars[i];

            // White space indicates that an upper case letter shall follow:
            if (Character.isWhitespace(c))
            {
                toUpperCase = true;
                continue;
            }

            if (!Character.isJavaIdentifierPart(c))
            {
                // Closing brackets at the end of the name are dropped:
                if (((c == ')') || (c == ']')) && (i == (chars.length - 1)))
                {
                    continue;
                }
                else if ((c == '-') || (c == '/') || (c == '\''))
                {
                    continue;
                }
                else if (c == '+')
                {
                    c = 'p';
                }
                else
                {
                    c = '_';
                }
            }

            // An underscore here may be an original one or one just substituted for an illegal
            // character. Either way, with forceLowerCaseStart it arms toLowerCase for the rest of
            // this step, so lowering carries on past it.
            if (c == '_')
            {
                // An underscore starts lowering the following letters.
                if (forceLowerCaseStart)
                {
                    toLowerCase = true;
                }
            }

            // Keep lowering upper case letters that follow a lowered one:
            if (Character.isUpperCase(c) && lowered)
            {
                c = Character.toLowerCase(c);
            }
            else
            {
                lowered = false;
            }

            if (toUpperCase)
            {
                c = Character.toUpperCase(c);
                toUpperCase = false;
            }

            if (toLowerCase)
            {
                c = Character.toLowerCase(c);
                toLowerCase = false;
                lowered = true;
            }

            // If we're forcing a lower case start character, make it so:
            if ((sb.length() == 0) && forceLowerCaseStart)
            {
                c = Character.toLowerCase(c);
                lowered = true;
            }

            // Append the character to the name string:
            sb.append(c);
        }
        return sb.toString();
    }

}
