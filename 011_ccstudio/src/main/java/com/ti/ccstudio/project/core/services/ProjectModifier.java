/*
 * Applies a set of requested changes to an existing managed-build project. A
 * CCSProjectModificationCommand collects the target device, output type, endianness, tool version,
 * output format, template, option lines, build steps, project references and extensions.
 * ProjectModifier.INSTANCE then validates the command once and runs all changes as one workspace
 * operation. First it re-initializes every build configuration from the command's initializer
 * data. It then lets each extension modify the project and applies template and explicit options,
 * build steps, resources, variables, template settings and references. It saves the build info
 * last. Template-supplied linker command files and runtime libraries never replace ones the caller
 * marked as user-specified.
 */
package com.ti.ccstudio.project.core.services;

import com.ti.ccstudio.devicemodel.Device;
import com.ti.ccstudio.devicemodel.ISAFamily;
import com.ti.ccstudio.project.core.internal.ProjectCoreMessages;
import com.ti.ccstudio.project.core.internal.ProjectCorePlugin;
import com.ti.ccstudio.project.core.internal.initializer.CCSInitializerCommand;
import com.ti.ccstudio.project.core.internal.settings.CCSProjectSettings;
import com.ti.ccstudio.project.core.internal.tools.CodegenToolDiscoveryManager;
import com.ti.ccstudio.project.core.services.ProjectCreator.CCSProjectCreationCommand;
import com.ti.ccstudio.project.core.util.ProjectCoreUtils;
import com.ti.ccstudio.system.setup.SystemSetupWriter.SetupItem;
import com.ti.common.core.ICommonTypes.Endianness;
import com.ti.common.core.ICommonTypes.OutputFormat;
import com.ti.common.core.internal.CommonCorePlugin;
import com.ti.common.project.core.OutputType;
import com.ti.common.project.core.OutputTypeReference;
import com.ti.common.project.core.Version;
import com.ti.common.project.core.initializer.ProjectAttributes;
import com.ti.common.project.core.internal.CommonProjectCorePlugin;
import com.ti.common.project.core.internal.options.ToolArgumentParser;
import com.ti.common.project.core.internal.options.ToolArgumentParser.Arg;
import com.ti.common.project.core.internal.services.AProjectModificationService;
import com.ti.common.project.core.internal.services.AProjectService.CommandLineData;
import com.ti.common.project.core.internal.services.AProjectService.IResolver;
import com.ti.common.project.core.internal.services.AProjectService.KeyValueData;
import com.ti.common.project.core.internal.services.IProjectModificationCommand;
import com.ti.common.project.core.internal.services.IProjectModificationCommandExtension;
import com.ti.common.project.core.internal.services.IServiceCommand;
import com.ti.common.project.core.internal.settings.AConfigurationSettings.ConfigurationReference;
import com.ti.common.project.core.internal.templates.ProjectTemplateCollection;
import com.ti.common.project.core.services.IServiceCallback;
import com.ti.common.project.core.templates.IProjectTemplate.FileData;
import com.ti.common.project.core.templates.ProjectTemplateReference;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IFileInfo;
import org.eclipse.cdt.managedbuilder.core.IFolderInfo;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * Stateless singleton service; its main entry point is synchronized, so modifications through
 * INSTANCE run one at a time.
 */
public final class ProjectModifier extends AProjectModificationService {

    /**
     * Mutable request object: callers fill the public fields and call the adders before passing it
     * to run or modifyCCSProject, which read every field during validation and modification.
     */
    public static class CCSProjectModificationCommand extends AServiceCommand
        implements IProjectModificationCommand {

        /**
         * Codes passed to IServiceCallback.handleError by validate; failures for a DEFAULT output
         * type, missing ELF support and a null or non-matching project are reported with code 0
         * instead.
         */
        public static final int ERROR__UNKNOWN_DEVICE = 1;

        public static final int ERROR__INVALID_ENDIANNESS = 2;

        public static final int ERROR__TOOL_VERSION_UNAVAILABLE = 3;

        public static final int ERROR__TEMPLATE_NOT_APPLICABLE = 4;

        /**
         * Null only when built through the device-only constructor; modifyCCSProject then reports
         * projectModifier_msg_nullProject after validation instead of modifying anything.
         */
        public IProject project;

        /**
         * A null device makes validate fail at once with ERROR__UNKNOWN_DEVICE, before any other
         * check.
         */
        public Device device;

        /**
         * OutputType.DEFAULT is rejected by validate; setTemplate may replace this reference with
         * one built from the template's own output type.
         */
        public OutputTypeReference outputType;

        public SetupItem connection;

        public Endianness endianness;

        /**
         * When set, it must equal one of the versions discovered for the device's ISA family; when
         * null, the ELF check falls back to the project's current codegen version.
         */
        public Version toolVersion;

        public OutputFormat outputFormat;

        /**
         * Stays null until addReferencedProjectName is first called; null means project references
         * are left untouched.
         */
        public Set<String> referencedProjectNames;

        /**
         * Only consulted by validate when template is still null; the id is looked up among
         * templates that match the command's current attributes.
         */
        public String templateId;

        public ProjectTemplateReference template;

        /**
         * Never assigned in this class; it is only exposed through getOverridingCmd.
         */
        public CCSProjectCreationCommand overridingCmd;

        /**
         * Stored with the COPY action when set from a path; its location is resolved through
         * getFileDataResolver before it goes into the initializer data.
         */
        protected FileData linkerCommandFile;

        /**
         * Stored with the LINK action when set from a path, unlike the linker command file.
         */
        protected FileData runtimeSupportLibrary;

        /**
         * Each entry is one option line; the setters append, so repeated calls accumulate entries
         * rather than replace earlier ones.
         */
        protected final List<CommandLineData> compilerBuildOptions = new LinkedList<>();

        protected final List<CommandLineData> linkerBuildOptions = new LinkedList<>();

        /**
         * Key/value entries from the deprecated setBuildOption, applied by option id to every tool
         * that has that option.
         */
        protected final List<KeyValueData> buildOptions = new LinkedList<>();

        /**
         * Pre-build lines from setPreBuildStep, applied after the template's pre-build step.
         */
        protected final List<CommandLineData> preBuildSteps = new LinkedList<>();

        protected final List<CommandLineData> postBuildSteps = new LinkedList<>();

        /**
         * Once true, the FileData setter, and with it setTemplate, can no longer change
         * linkerCommandFile; nothing in this class resets it to false.
         */
        protected boolean isUserSpecified_linkerCommandFile;

        /**
         * Same rule as the linker flag, guarding runtimeSupportLibrary against template values.
         */
        protected boolean isUserSpecified_runtimeSupportLibrary;

        /**
         * Insertion-ordered and free of duplicates; this order decides extension validation,
         * initializer-data merging, file resolution and modification.
         */
        protected final Set<IProjectModificationCommandExtension> extensions = new LinkedHashSet<>();

        /**
         * Turned on by modifyCCSProject just before validating and off by purgeValidationResult;
         * validate returns the cached result only while it is on.
         */
        protected boolean inJITValidationMode;

        /**
         * Null until modifyCCSProject stores validate's outcome; a non-null value is reused by
         * validate while JIT validation mode is on.
         */
        protected Boolean jitValidationResult;

        /**
         * Looks up the device from the project's current settings, so an unmodified command
         * validates against what the project already uses.
         */
        public CCSProjectModificationCommand(IProject project) {
            this(project, ProjectCoreUtils.getDevice(project));
        }

        /**
         * Assert.isNotNull throws an AssertionFailedException for a null project; the device may
         * still be null and is caught later by validate.
         */
        protected CCSProjectModificationCommand(IProject project, Device device) {
            Assert.isNotNull(project);
            this.project = project;
            this.device = device;
        }

        /**
         * Leaves project null, so the command can be validated and can yield attributes but cannot
         * be applied.
         */
        protected CCSProjectModificationCommand(Device device) {
            this.project = null;
            this.device = device;
        }

        @Override
        public IProject getProject() {
            return project;
        }

        @Override
        public void setOutputType(OutputTypeReference outputType) {
            this.outputType = outputType;
        }

        @Override
        public OutputTypeReference getOutputType() {
            return outputType;
        }

        public ProjectTemplateReference getTemplate() {
            return template;
        }

        /**
         * Besides storing the template, copies its output type, linker command file and runtime
         * support library into the command when the template supplies them. The output type is
         * derived by createReference from the current outputType. The two files go through the
         * FileData setters, so user-specified values survive. A null template only clears the
         * field and leaves the other values as they were.
         */
        public void setTemplate(ProjectTemplateReference template) {
            this.template = template;
            if (template != null) {
                if (template.getOutputType() != null) {
                    outputType =
                        template.getOutputType().createReference(outputType);
                }
                if (template.getLinkerCommandFile() != null) {
                    setLinkerCommandFile(template.getLinkerCommandFile());
                }
                if (template.getRuntimeSupportLibrary() != null) {
                    setRuntimeSupportLibrary(
                        template.getRuntimeSupportLibrary());
                }
            }
        }

        /**
         * Silently ignored once the caller has set a user-specified file through the IPath
         * overload.
         */
        public void setLinkerCommandFile(FileData linkerCommandFile) {
            if (!isUserSpecified_linkerCommandFile) {
                this.linkerCommandFile = linkerCommandFile;
            }
        }

        /**
         * Always replaces the stored file, even one set earlier as user-specified; passing false
         * never clears an earlier true flag.
         */
        public void setLinkerCommandFile(IPath linkerCommandFile,
            boolean isUserSpecified) {
            this.linkerCommandFile = new FileData(
                CTIProjectCoreUtils.asURI(linkerCommandFile),
                FileData.Action.COPY);
            if (isUserSpecified) {
                this.isUserSpecified_linkerCommandFile = true;
            }
        }

        /**
         * Returns the unresolved location; getInitializerData instead resolves it through
         * extension resolvers and device overrides.
         */
        public URI getLinkerCommandFile() {
            if (linkerCommandFile != null) {
                return linkerCommandFile.getLocation();
            }
            else {
                return null;
            }
        }

        /**
         * Ignored once a user-specified library has been set, exactly like
         * setLinkerCommandFile(FileData).
         */
        public void setRuntimeSupportLibrary(FileData runtimeSupportLibrary) {
            if (!isUserSpecified_runtimeSupportLibrary) {
                this.runtimeSupportLibrary = runtimeSupportLibrary;
            }
        }

        /**
         * Always overwrites and can only raise the user-specified flag, never lower it.
         */
        public void setRuntimeSupportLibrary(IPath runtimeSupportLibrary,
            boolean isUserSpecified) {
            this.runtimeSupportLibrary = new FileData(
                CTIProjectCoreUtils.asURI(runtimeSupportLibrary),
                FileData.Action.LINK);
            if (isUserSpecified) {
                this.isUserSpecified_runtimeSupportLibrary = true;
            }
        }

        public URI getRuntimeSupportLibrary() {
            if (runtimeSupportLibrary != null) {
                return runtimeSupportLibrary.getLocation();
            }
            else {
                return null;
            }
        }

        /**
         * Creates the set lazily, keeping insertion order; adding a name twice keeps a single
         * entry.
         */
        public void addReferencedProjectName(String projectName) {
            if (referencedProjectNames == null) {
                referencedProjectNames = new LinkedHashSet<>();
            }
            referencedProjectNames.add(projectName);
        }

        /**
         * Queues one line for every configuration and every compiler tool; a null line is ignored.
         */
        public void setCompilerBuildOptions(String options) {
            setCompilerBuildOptions(options, false, null, null, null);
        }

        public void setCompilerBuildOptions(String options,
            Set<String> applicableConfigurations) {
            setCompilerBuildOptions(options, false, null, null,
                applicableConfigurations);
        }

        /**
         * Queues a line without parsing it yet. prepend makes options go in front of existing
         * values instead of after them. Non-null files or folders apply the line to those
         * resources' tools instead of the configuration's compiler tools. applicableConfigurations
         * limits the line to configurations with those names, and null means all configurations.
         */
        public void setCompilerBuildOptions(String options, boolean prepend,
            Set<IPath> files, Set<IPath> folders,
            Set<String> applicableConfigurations) {
            if (options != null) {
                compilerBuildOptions.add(new CommandLineData(options, prepend,
                    files, folders, applicableConfigurations));
            }
        }

        /**
         * Linker counterpart of setCompilerBuildOptions(String); appends one line for every
         * configuration.
         */
        public void setLinkerBuildOptions(String options) {
            setLinkerBuildOptions(options, false, null, null, null);
        }

        public void setLinkerBuildOptions(String options,
            Set<String> applicableConfigurations) {
            setLinkerBuildOptions(options, false, null, null,
                applicableConfigurations);
        }

        /**
         * Same rules as the compiler overload, but applied later in setBuildOptions and matched
         * against linker tools.
         */
        public void setLinkerBuildOptions(String options, boolean prepend,
            Set<IPath> files, Set<IPath> folders,
            Set<String> applicableConfigurations) {
            if (options != null) {
                linkerBuildOptions.add(new CommandLineData(options, prepend,
                    files, folders, applicableConfigurations));
            }
        }

        /**
         * Both id and value must be non-null or the call does nothing; the id is matched against
         * option ids in every tool of each applicable configuration.
         */
        @Deprecated
        public void setBuildOption(String id, String value, boolean prepend,
            Set<String> applicableConfigurations) {
            if ((id != null) && (value != null)) {
                buildOptions.add(new KeyValueData(id, value, prepend,
                    applicableConfigurations));
            }
        }

        /**
         * Steps are written with setPrebuildStep in list order, after any template pre-build step,
         * into each applicable configuration.
         */
        public void setPreBuildStep(String step,
            Set<String> applicableConfigurations) {
            if (step != null) {
                preBuildSteps
                    .add(new CommandLineData(step, applicableConfigurations));
            }
        }

        /**
         * Written with setPostbuildStep in list order, after the template's post-build step; a
         * null step is ignored.
         */
        public void setPostBuildStep(String step,
            Set<String> applicableConfigurations) {
            if (step != null) {
                postBuildSteps
                    .add(new CommandLineData(step, applicableConfigurations));
            }
        }

        @Override
        public void addExtension(IProjectModificationCommandExtension extension) {
            extensions.add(extension);
        }

        /**
         * Returns a new list, so callers cannot change the command's extension set through it.
         */
        @Override
        public List<IProjectModificationCommandExtension> getExtensions() {
            return new LinkedList<>(extensions);
        }

        @Override
        public IProjectModificationCommand getOverridingCmd() {
            return overridingCmd;
        }

        /**
         * Makes the next validate call re-run every check instead of returning the stored result.
         */
        @Override
        public void purgeValidationResult() {
            inJITValidationMode = false;
            jitValidationResult = null;
        }

        /**
         * Checks run in a fixed order and the first failure reports through the callback and
         * returns false: device, output type, endianness, tool version, ELF support, template id,
         * then each extension. A template id that resolves also calls setTemplate. This means a
         * successful validation can change outputType, the linker command file and the runtime
         * library before extensions see the command.
         */
        protected boolean validate(IServiceCallback callback)
            throws CoreException {
            // reuse the cached result while a modification is running
            if (inJITValidationMode && (jitValidationResult != null)) {
                return jitValidationResult;
            }

            if (device == null) {
                callback.handleError(
                    ProjectCoreMessages.projectModifier_msg_nullDevice,
                    ERROR__UNKNOWN_DEVICE);
                return false;
            }
            // Used below to list the tool versions discovered for this device family.
            ISAFamily isaFamily = device.getISAFamily();

            // A null outputType skips this check; only a reference to OutputType.DEFAULT is
            // rejected.
            if (outputType != null) {
                if (outputType.getReference() == OutputType.DEFAULT) {
                    callback.handleError(
                        NLS.bind(
                            ProjectCoreMessages.projectCreator_msg_badOutputType,
                            outputType),
                        0);
                    return false;
                }
            }

            if (endianness != null) {
                // an ISA without listed endianness types accepts any value
                boolean found = device.getISA().getSupportedEndiannessTypes()
                    .isEmpty();
                // Example: if the ISA lists only little-endian, requesting big-endian leaves found
                // false and validation fails with ERROR__INVALID_ENDIANNESS.
                for (Endianness candidate : device.getISA()
                    .getSupportedEndiannessTypes()) {
                    if (candidate == endianness) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    callback.handleError(
                        NLS.bind(
                            ProjectCoreMessages.projectCreator_msg_badEndianness,
                            endianness), ERROR__INVALID_ENDIANNESS);
                    return false;
                }
            }

            // Membership uses Version.equals, so the requested version has to match a discovered
            // version exactly.
            if (toolVersion != null) {
                boolean found = false;
                for (Version version : CodegenToolDiscoveryManager.INSTANCE
                    .getCodegenToolVersions(isaFamily)) {
                    if (version.equals(toolVersion)) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    callback.handleError(NLS.bind(
                        ProjectCoreMessages.projectCreator_msg_badCGT,
                        toolVersion), ERROR__TOOL_VERSION_UNAVAILABLE);
                    return false;
                }
            }

            if (outputFormat != null) {
                // Uses the requested version when one is given, otherwise the project's present
                // codegen version, to decide whether ELF is available.
                Version toolVersion = (this.toolVersion != null) ? this.toolVersion
                    : ProjectCoreUtils.getCodegenVersion(project);
                boolean supportsElf =
                    ProjectCoreUtils.supportsElf(device, toolVersion);
                // Only ELF is checked; any other requested format passes whatever supportsElf
                // returns.
                if (!supportsElf && (outputFormat == OutputFormat.ELF)) {
                    callback.handleError(
                        ProjectCoreMessages.projectCreator_msg_noELFSupport,
                        0);
                    return false;
                }
            }

            // Templates are listed for attributes built from the command's current values, so the
            // id only resolves if that template applies to this device and configuration.
            if ((templateId != null) && (template == null)) {
                ProjectTemplateCollection templateCollection =
                    CommonProjectCorePlugin.getDefault().getProjectTemplates(
                        getProjectAttributes(), false, false);

                // Goes through setTemplate, so a match also copies the template's output type and
                // files into the command before the extensions validate.
                setTemplate(templateCollection.findTemplate(templateId));

                // The handleError call also receives the template collection that was searched.
                if (template == null) {
                    callback.handleError(
                        NLS.bind(
                            ProjectCoreMessages.projectModifier_msg_badTemplateId,
                            templateId),
                        ERROR__TEMPLATE_NOT_APPLICABLE, templateCollection);
                    return false;
                }
            }

            // Extensions validate last, in insertion order, and can see a template resolved from
            // templateId.
            for (IProjectModificationCommandExtension extension : extensions) {
                if (!extension.validate(this, callback)) {
                    return false;
                }
            }

            return true;
        }

        /**
         * Built from the same merged data that re-initializes the configurations, so template
         * lookup sees the same values the modification will apply.
         */
        public ProjectAttributes getProjectAttributes() {
            return ProjectAttributes.createFrom(getInitializerData());
        }

        /**
         * Builds the argument map from the command's fields. File locations are resolved first, so
         * extension resolvers and device overrides take effect. The connection is then added,
         * followed by the inherited data map and each extension's data. Later putAll calls win, so
         * for a key present in both, an extension's value replaces one from createArguments.
         */
        protected Map<String, Object> getInitializerData() {
            IResolver resolver = ProjectModifier.getFileDataResolver(this);
            URI linkerCommandFile = null;
            if (this.linkerCommandFile != null) {
                linkerCommandFile =
                    this.linkerCommandFile.getLocation(resolver);
            }
            URI runtimeSupportLibrary = null;
            if (this.runtimeSupportLibrary != null) {
                runtimeSupportLibrary =
                    this.runtimeSupportLibrary.getLocation(resolver);
            }
            Map<String, Object> data = CCSInitializerCommand
                .createArguments(outputType, device, endianness, toolVersion,
                    outputFormat, linkerCommandFile, runtimeSupportLibrary);
            if (connection != null) {
                CCSInitializerCommand.setConnection(connection, data);
            }
            data.putAll(this.data);
            for (IProjectModificationCommandExtension extension : extensions) {
                Map<String, Object> additionalData =
                    extension.getInitializerData(this);
                if (additionalData != null) {
                    data.putAll(additionalData);
                }
            }
            return data;
        }

    }

    /**
     * The only instance, since the constructor is private.
     */
    public static final ProjectModifier INSTANCE = new ProjectModifier();

    private ProjectModifier() {
    }

    /**
     * Returns null for a project that is not a CCS project, so callers get no command rather than
     * an exception.
     */
    @Override
    public IProjectModificationCommand createCommand(IProject existingProject) {
        if (!ProjectCoreUtils.isCCSProject(existingProject)) {
            return null;
        }

        return new CCSProjectModificationCommand(existingProject);
    }

    /**
     * Accepts only this class's command type, since the Assert throws for any other, and always
     * returns null.
     */
    @Override
    public Object run(IServiceCommand cmd, IServiceCallback callback,
        IProgressMonitor monitor) throws CoreException {
        Assert.isTrue(
            cmd instanceof CCSProjectModificationCommand);

        modifyCCSProject((CCSProjectModificationCommand) cmd, callback,
            monitor);

        return null;
    }

    /**
     * Runs with a NullProgressMonitor.
     */
    public void modifyCCSProject(CCSProjectModificationCommand cmd,
        IServiceCallback callback) throws CoreException {
        modifyCCSProject(cmd, callback, null);
    }

    /**
     * Substitutes a null callback and a NullProgressMonitor for missing arguments. It stops
     * quietly after reporting a failed validation or an unusable project. Otherwise it runs all
     * changes in one workspace runnable. The monitor is always closed in the finally block, even
     * when a step throws CoreException.
     */
    public synchronized void modifyCCSProject(
        final CCSProjectModificationCommand cmd, IServiceCallback callback,
        IProgressMonitor monitor) throws CoreException {
        if (callback == null) {
            callback = NULL_CALLBACK;
        }
        if (monitor == null) {
            monitor = new NullProgressMonitor();
        }
        // Five units plus one per extension; each extension consumes its unit through a
        // SubProgressMonitor of 1.
        monitor.beginTask(
            ProjectCoreMessages.projectModifier_task_modifyingProject,
            5 + cmd.extensions.size());
        try {
            // The result is stored on the command, so a second modifyCCSProject call with the same
            // command reuses it until purgeValidationResult is called.
            cmd.inJITValidationMode = true;
            if (!(cmd.jitValidationResult = cmd.validate(callback))) {
                return;
            }

            // Checked after validation, so a device-only command passes validation and only fails
            // here.
            if ((cmd.project == null)
                || !ProjectCoreUtils.isCCSProject(cmd.project)) {
                callback.handleError(
                    ProjectCoreMessages.projectModifier_msg_nullProject,
                    0);
                return;
            }

            // callback and monitor are reassigned above and so cannot be captured by the lambda;
            // these final copies can.
            final CCSProjectModificationCommand fCmd = cmd;
            final IServiceCallback fCallback = callback;
            final IProgressMonitor fMonitor = monitor;
            IWorkspace ws = ResourcesPlugin.getWorkspace();
            // The whole modification runs as one workspace operation under the workspace build
            // rule. AVOID_UPDATE asks the workspace to defer resource change notifications until
            // the runnable finishes. The runnable's own monitor is unused, and progress is
            // reported through fMonitor.
            ws.run((IWorkspaceRunnable) monitor2 -> {
                IManagedProject mProject =
                    CTIProjectCoreUtils.getManagedProject(fCmd.project);
                for (IConfiguration configuration : mProject
                    .getConfigurations()) {
                    // A configuration whose tool chain base id ends with ".ToolchainPlaceholder"
                    // is initialized in place from the initializer data.
                    if (configuration.getToolChain().getBaseId()
                        .endsWith(".ToolchainPlaceholder")) {
                        CommonProjectCorePlugin.getDefault()
                            .getConfigurationInitializer(configuration)
                            .initialize(fCmd.getInitializerData());
                    }
                    else {
                        // re-initialize the configuration from a temporary clone of itself
                        IConfiguration baseConfiguration = CTIProjectCoreUtils
                            .getRootSuperClass(configuration);
                        // The fresh child id keeps the temporary clone apart from the
                        // configuration being re-initialized.
                        String obsoleteConfigurationId =
                            CTIProjectCoreUtils
                                .generateChildId(baseConfiguration);
                        IConfiguration t_configuration = configuration;
                        // The clone keeps the current settings and serves as the source that
                        // initializeFromExisting reads from while the original configuration is
                        // rewritten.
                        IConfiguration s_configuration =
                            mProject.createConfigurationClone(configuration,
                                obsoleteConfigurationId);
                        // getInitializerData is rebuilt for each configuration, so file locations
                        // are resolved again every time.
                        boolean success = CommonProjectCorePlugin.getDefault()
                            .getConfigurationInitializer(t_configuration)
                            .initializeFromExisting(s_configuration, true,
                                fCmd.getInitializerData());
                        // A failed initialization is only reported; the clone is still removed and
                        // the remaining configurations are still processed.
                        if (!success) {
                            fCallback.handleError(
                                NLS.bind(
                                    ProjectCoreMessages.projectModifier_msg_initializationErrorsLogged,
                                    "project.log"), 0);
                        }
                        mProject.removeConfiguration(obsoleteConfigurationId);
                    }
                }
                // Pushes the re-initialized build settings to the core settings before extensions
                // and option setters read the configurations.
                ManagedBuildManager.updateCoreSettings(fCmd.project);

                // Extensions run after re-initialization but before template and command options,
                // so those options are applied on top of any extension changes.
                for (IProjectModificationCommandExtension extension : fCmd.extensions) {
                    extension.modifyProject(fCmd, fCallback,
                        new SubProgressMonitor(fMonitor, 1));
                }

                // Order matters: option lines and build steps go into the re-initialized
                // configurations before template files are copied, variables are defined and links
                // are created.
                setBuildOptions(fCmd, fCallback);
                setBuildSteps(fCmd, fCallback);
                addCopiedResources(fCmd, fCallback);
                defineVariables(fCmd, fCallback);
                addLinkedResources(fCmd, fCallback);

                // Template properties are stored on the project, then template files marked
                // excludeFromBuild are excluded in every configuration. The template's initializer
                // runs last of these template steps.
                if (fCmd.template != null) {
                    CCSProjectSettings.setTemplateProperties(fCmd.project,
                        fCmd.template.getRawProperties());
                    // Only files that have a targetResource can be excluded; the others are
                    // skipped.
                    for (FileData fd : fCmd.template.getFiles()) {
                        if (fd.excludeFromBuild && (fd.targetResource != null)) {
                            for (IConfiguration configuration : mProject
                                .getConfigurations()) {
                                CTIProjectCoreUtils.excludeFromBuild(
                                    fd.targetResource, configuration, true);
                            }
                        }
                    }
                    if (fCmd.template.getInitializer() != null) {
                        fCmd.template.getInitializer().run(fCmd.project);
                    }
                }

                // Merges dependencies on the referenced projects into every configuration.
                if (fCmd.referencedProjectNames != null) {
                    setProjectReferences(fCmd.referencedProjectNames,
                        fCmd.project, fCallback);
                }

                // Second update so that option, step, exclusion and dependency changes reach the
                // core settings before the build info is saved.
                ManagedBuildManager.updateCoreSettings(fCmd.project);

                ManagedBuildManager.saveBuildInfo(fCmd.project, true);
            }, ws.getRuleFactory().buildRule(), IWorkspace.AVOID_UPDATE, null);
        }
        finally {
            monitor.done();
        }
    }

    /**
     * Only template-defined path and build variables are defined; without a template nothing
     * happens.
     */
    private static void defineVariables(final CCSProjectModificationCommand cmd,
        final IServiceCallback callback) throws CoreException {
        if (cmd.template != null) {
            definePathVariables(cmd.template.getPathVariables(), cmd.project,
                callback);
            defineBuildVariables(cmd.template.getBuildVariables(), cmd.project,
                callback);
        }
    }

    /**
     * Copies the template's files, resolving locations through the same resolver as the
     * initializer data. In test mode, templates whose id starts with the empty-project-with-main
     * prefix are skipped.
     */
    private static void addCopiedResources(
        final CCSProjectModificationCommand cmd,
        final IServiceCallback callback) throws CoreException {
        if (cmd.template != null) {
            if (!CommonCorePlugin.inTestMode() || !cmd.template.getId()
                    .startsWith(
                        "com.ti.common.project.core.emptyProjectWithMainTemplate")) {
                addCopiedResources(cmd.template.getFiles(), cmd.project,
                    callback, getFileDataResolver(cmd), null);
            }
        }
    }

    /**
     * Links the template's files, with the same test-mode exception for the
     * empty-project-with-main template prefix as addCopiedResources.
     */
    private static void addLinkedResources(
        final CCSProjectModificationCommand cmd,
        final IServiceCallback callback) throws CoreException {
        if (cmd.template != null) {
            if (!CommonCorePlugin.inTestMode() || !cmd.template.getId()
                    .startsWith(
                        "com.ti.common.project.core.emptyProjectWithMainTemplate")) {
                addLinkedResources(cmd.template.getFiles(), cmd.project,
                    callback);
            }
        }
    }

    /**
     * Each extension resolver is asked in insertion order, and the first non-null location wins.
     * On the priority pass only, device overrides for the current template are then matched by
     * last path segment. Example: a template file ending in "a.cmd" and an override path "x/a.cmd"
     * resolve to the device's location for "x/a.cmd". Null means no override, and the default
     * location is kept.
     */
    private static IResolver getFileDataResolver(
        final CCSProjectModificationCommand cmd) {
        return new IResolver() {

            @Override
            public URI resolveLocation(FileData fd, boolean priorityPass) {
                for (IProjectModificationCommandExtension extension : cmd.extensions) {
                    IResolver extResolver = extension.getFileDataResolver();
                    if (extResolver == null) {
                        continue;
                    }
                    URI resolvedLocation =
                        extResolver.resolveLocation(fd, priorityPass);
                    if (resolvedLocation != null) {
                        return resolvedLocation;
                    }
                }

                // device-specific overrides of template files, matched by file name
                if ((cmd.template != null) && priorityPass) {
                    Set<IPath> templateFileOverrides =
                        cmd.device.getTemplateFileOverrides(cmd.template.getId());
                    for (IPath p : templateFileOverrides) {
                        if (p.lastSegment().equals(CTIProjectCoreUtils
                            .asPath(fd.getRawLocation()).lastSegment())) {
                            return cmd.device.resolveLocation(p);
                        }
                    }
                }

                return null;
            }
        };
    }

    /**
     * Applies template compiler and linker lines first, then the command's own compiler and linker
     * lines, then key/value options. A later value for a single-valued option replaces an earlier
     * one. Nothing happens when the project has no build info.
     */
    private static void setBuildOptions(
        final CCSProjectModificationCommand cmd,
        final IServiceCallback callback) throws CoreException {
        IManagedBuildInfo bi = CTIProjectCoreUtils.getBuildInfo(cmd.project);
        if (bi == null) {
            return;
        }

        if (cmd.template != null) {
            doSetBuildOptions(cmd.template.getCompilerBuildOptions(),
                "com.ti.ccstudio.buildDefinitions.baseCompilerTool", bi,
                cmd.project, callback);
            doSetBuildOptions(cmd.template.getLinkerBuildOptions(),
                "com.ti.ccstudio.buildDefinitions.baseLinkerTool", bi, cmd.project,
                callback);
        }

        doSetBuildOptions(cmd.compilerBuildOptions,
            "com.ti.ccstudio.buildDefinitions.baseCompilerTool", bi, cmd.project,
            callback);
        doSetBuildOptions(cmd.linkerBuildOptions,
            "com.ti.ccstudio.buildDefinitions.baseLinkerTool", bi, cmd.project,
            callback);

        for (KeyValueData optionToSet : cmd.buildOptions) {
            for (IConfiguration configuration : bi.getManagedProject()
                .getConfigurations()) {
                // A null configuration set means every configuration; otherwise only the listed
                // names are changed.
                if ((optionToSet.applicableConfigurations != null)
                    && !optionToSet.applicableConfigurations
                        .contains(configuration.getName())) {
                    continue;
                }

                // The flag is set before the attempt, so an option that exists but fails to set
                // gives the option-set warning and never the unresolved warning.
                boolean anyOptionFound = false;
                for (ITool tool : configuration.getToolChain().getTools()) {
                    IOption option =
                        CTIProjectCoreUtils.getOptionById(tool, optionToSet.key);
                    if (option == null) {
                        continue;
                    }
                    try {
                        anyOptionFound = true;

                        // Key/value options append unless prepend was requested.
                        doSetBuildOption(tool, option, optionToSet.value,
                            !optionToSet.prepend);
                    }
                    catch (BuildException e) {
                        callback.handleWarning(NLS.bind(
                            ProjectCoreMessages.projectModifier_msg_optionSetFailed,
                            new Object[] {configuration.getName(), optionToSet.key,
                                optionToSet.value}), 0);

                        ProjectCorePlugin.log(null, e);
                    }
                }
                // Warns once per configuration in which no tool defines the option id.
                if (!anyOptionFound) {
                    callback.handleWarning(
                        NLS.bind(
                            ProjectCoreMessages.projectModifier_msg_unresolvedOption,
                            configuration.getName(), optionToSet.key),
                        0);
                }
            }
        }
    }

    /**
     * Wraps a single template line as a CommandLineData that applies everywhere.
     */
    private static void doSetBuildOptions(String buildOptionsLine,
        String toolBaseId, IManagedBuildInfo bi, IProject project,
        IServiceCallback callback) {
        doSetBuildOptions(
            Arrays.asList(
                new CommandLineData(buildOptionsLine)),
            toolBaseId, bi, project, callback);
    }

    /**
     * Each line is pre-parsed once and then parsed again for each target tool, because which
     * option an argument maps to depends on the tool. Failures for single arguments only produce
     * warnings and the rest of the line is still applied.
     */
    private static void doSetBuildOptions(
        List<CommandLineData> buildOptions, String toolBaseId,
        IManagedBuildInfo bi, IProject project, IServiceCallback callback) {
        for (CommandLineData optionsToSet : buildOptions) {
            List<String> preParsedLine =
                ToolArgumentParser.preParseLine(optionsToSet.line);
            // For prepend, the pre-parsed tokens are reversed before they reach the parser, so
            // arguments are applied in reverse order with append set to false.
            if (optionsToSet.prepend) {
                Collections.reverse(preParsedLine);
            }

            for (IConfiguration configuration : bi.getManagedProject()
                .getConfigurations()) {
                if ((optionsToSet.applicableConfigurations != null)
                    && !optionsToSet.applicableConfigurations
                        .contains(configuration.getName())) {
                    continue;
                }

                // Tool selection depends on the target. For files, every tool the file's resource
                // info invokes is used, whatever its base id. For folders, tools in the folder's
                // tool chain that match toolBaseId are used. Without either, the matching tools of
                // the configuration's tool chain are used.
                List<ITool> tools = new LinkedList<>();
                if ((optionsToSet.files != null)
                    || (optionsToSet.folders != null)) {
                    if (optionsToSet.files != null) {
                        for (IPath p : optionsToSet.files) {
                            // Resource info for the exact path is looked up first; if there is
                            // none, file-specific info is created, so the option becomes
                            // file-specific.
                            Object resourceInfo =
                                configuration.getResourceInfo(p, true);
                            if (resourceInfo == null) {
                                resourceInfo = configuration.createFileInfo(p);
                            }
                            // A path that resolves to something other than file info, such as
                            // folder info, gets a warning and no tools.
                            if (resourceInfo instanceof IFileInfo) {
                                tools.addAll(Arrays.asList(
                                    ((IFileInfo) resourceInfo)
                                        .getToolsToInvoke()));
                            }
                            else {
                                callback.handleWarning(
                                    NLS.bind(
                                        ProjectCoreMessages.projectModifier_msg_fileOptionSetFailed,
                                        configuration.getName(), p),
                                    0);
                            }
                        }
                    }
                    if (optionsToSet.folders != null) {
                        for (IPath p : optionsToSet.folders) {
                            Object resourceInfo =
                                configuration.getResourceInfo(p, true);
                            if (resourceInfo == null) {
                                resourceInfo =
                                    configuration.createFolderInfo(p);
                            }
                            // Folder info is created on demand like file info; only tools with the
                            // requested base id receive the line.
                            if (resourceInfo instanceof IFolderInfo) {
                                tools
                                    .addAll(Arrays.asList(CTIProjectCoreUtils
                                        .getToolsByBaseId(
                                            ((IFolderInfo) resourceInfo)
                                                .getToolChain(),
                                            toolBaseId)));
                            }
                            else {
                                callback.handleWarning(
                                    NLS.bind(
                                        ProjectCoreMessages.projectModifier_msg_folderOptionSetFailed,
                                        configuration.getName(), p),
                                    0);
                            }
                        }
                    }
                }
                else {
                    tools.addAll(Arrays
                        .asList(CTIProjectCoreUtils.getToolsByBaseId(
                            configuration.getToolChain(), toolBaseId)));
                }

                for (ITool tool : tools) {
                    // A new parser per tool, because arguments are matched against that tool's
                    // options.
                    ToolArgumentParser parser =
                        new ToolArgumentParser(preParsedLine, tool);
                    for (Arg arg : parser.parseAll()) {
                        try {
                            IOption option = arg.getOption();
                            // Arguments the tool does not recognize are reported and skipped; the
                            // remaining arguments are still applied.
                            if (option == null) {
                                callback.handleWarning(
                                    NLS.bind(
                                        ProjectCoreMessages.projectModifier_msg_unrecognizedOptionSetting,
                                        configuration.getName(), arg),
                                    0);
                                continue;
                            }

                            doSetBuildOption(tool, option, arg.getValue(),
                                !optionsToSet.prepend);
                        }
                        catch (BuildException e) {
                            callback.handleWarning(
                                NLS.bind(
                                    ProjectCoreMessages.projectModifier_msg_unrecognizedOptionSetting,
                                    configuration.getName(), arg),
                                0);

                            ProjectCorePlugin.log(null, e);
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets the option and, when its base id ends with "OBJ_DIRECTORY", also sets the tool's
     * directory mode option to "*.manual". A BuildException from either call goes to the caller.
     */
    private static void doSetBuildOption(ITool tool, IOption option,
        Object value, boolean append) throws BuildException {
        CTIProjectCoreUtils.setBuildOption(tool, option, value, append);
        // an explicit object directory switches the directory mode to manual
        if (option.getBaseId().endsWith("OBJ_DIRECTORY")) {
            CTIProjectCoreUtils.setBuildOption(tool,
                ProjectCoreUtils.getDirectoryModeOption(tool), "*.manual");
        }
    }

    /**
     * Template steps are written first and the command's own steps afterwards into the same
     * configurations. Without build info nothing is written.
     */
    private static void setBuildSteps(final CCSProjectModificationCommand cmd,
        final IServiceCallback callback) {
        IManagedBuildInfo bi = CTIProjectCoreUtils.getBuildInfo(cmd.project);
        if (bi == null) {
            return;
        }

        if (cmd.template != null) {
            doSetBuildSteps(cmd.template.getPreBuildStep(), true, bi, callback);
            doSetBuildSteps(cmd.template.getPostBuildStep(), false, bi,
                callback);
        }

        doSetBuildSteps(cmd.preBuildSteps, true, bi, callback);
        doSetBuildSteps(cmd.postBuildSteps, false, bi, callback);
    }

    /**
     * A null template step is skipped; otherwise it becomes one entry for every configuration.
     */
    private static void doSetBuildSteps(String buildStepLine, boolean isPre,
        IManagedBuildInfo bi, IServiceCallback callback) {
        if (buildStepLine != null) {
            doSetBuildSteps(
                Arrays.asList(
                    new CommandLineData(buildStepLine)),
                isPre, bi, callback);
        }
    }

    /**
     * Each step is written into every applicable configuration in list order through
     * setPrebuildStep or setPostbuildStep.
     */
    private static void doSetBuildSteps(
        List<CommandLineData> buildSteps, boolean isPre,
        IManagedBuildInfo bi, IServiceCallback callback) {
        for (CommandLineData buildStep : buildSteps) {
            for (IConfiguration configuration : bi.getManagedProject()
                .getConfigurations()) {
                if ((buildStep.applicableConfigurations != null)
                    && !buildStep.applicableConfigurations
                        .contains(configuration.getName())) {
                    continue;
                }
                if (isPre) {
                    configuration.setPrebuildStep(buildStep.line);
                }
                else {
                    configuration.setPostbuildStep(buildStep.line);
                }
            }
        }
    }

    /**
     * Does nothing for a null name set or a project that is not a CCS project. Every configuration
     * keeps its existing dependencies, and an entry is added or replaced for each referenced
     * project. Names become workspace project handles, and duplicate names collapse into one
     * entry.
     */
    static void setProjectReferences(Set<String> referencedProjectNames,
        IProject project, IServiceCallback callback) throws CoreException {
        if (referencedProjectNames == null) {
            return;
        }
        if (!ProjectCoreUtils.isCCSProject(project)) {
            return;
        }

        IWorkspaceRoot wsr = ResourcesPlugin.getWorkspace().getRoot();
        Set<IProject> referencedProjects =
            new LinkedHashSet<>(referencedProjectNames.size());
        for (String referencedProjectName : referencedProjectNames) {
            referencedProjects.add(wsr.getProject(referencedProjectName));
        }
        // Dependencies are computed separately for each configuration, because the configuration
        // matched in each referenced project depends on the name.
        for (IConfiguration configuration : CTIProjectCoreUtils
            .getManagedProject(project).getConfigurations()) {
            // depend on the same-named configuration if present, else on the active one
            Map<IProject, ConfigurationReference> dependenciesToAdd =
                new LinkedHashMap<>();
            for (IProject referencedProject : referencedProjects) {
                IConfiguration refConfiguration = CTIProjectCoreUtils
                    .findBuildConfigurationByName(configuration.getName(),
                        referencedProject);
                if (refConfiguration != null) {
                    dependenciesToAdd.put(referencedProject,
                        new ConfigurationReference(refConfiguration));
                }
                else {
                    dependenciesToAdd.put(referencedProject,
                        ConfigurationReference.ACTIVE);
                }
            }
            // putAll keeps dependencies on other projects and replaces only the entries for the
            // referenced ones before the map is written back.
            Map<IProject, ConfigurationReference> value =
                CTIProjectCoreUtils.getDependencies(configuration);
            value.putAll(dependenciesToAdd);
            CTIProjectCoreUtils.setDependencies(value, configuration);
        }
    }

}
