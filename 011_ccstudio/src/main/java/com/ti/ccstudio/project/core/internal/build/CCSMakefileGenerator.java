package com.ti.ccstudio.project.core.internal.build;

import com.ti.ccstudio.buildmodel.CodegenToolDescriptor;
import com.ti.ccstudio.devicemodel.Device;
import com.ti.ccstudio.devicemodel.ISAFamily;
import com.ti.ccstudio.project.core.internal.ProjectCoreMessages;
import com.ti.ccstudio.project.core.internal.ProjectCorePlugin;
import com.ti.ccstudio.project.core.internal.build.temp.BuildDescriptionManager;
import com.ti.ccstudio.project.core.internal.build.temp.GnuMakefileGenerator;
import com.ti.ccstudio.project.core.internal.build.temp.ManagedBuildGnuToolInfo;
import com.ti.ccstudio.project.core.internal.options.PreprocOptionApplicabilityCalculator;
import com.ti.ccstudio.project.core.internal.tools.CodegenToolDiscoveryManager;
import com.ti.ccstudio.project.core.util.ProjectCoreUtils;
import com.ti.common.core.ICommonTypes;
import com.ti.common.core.internal.CommonCorePlugin;
import com.ti.common.project.core.Version;
import com.ti.common.project.core.internal.CommonProjectCorePlugin;
import com.ti.common.project.core.internal.build.IPreBuildValidator;
import com.ti.common.project.core.internal.settings.AConfigurationSettings;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.eclipse.cdt.core.cdtvariables.CdtVariableStatus;
import org.eclipse.cdt.managedbuilder.buildmodel.IBuildDescription;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IBuilder;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IFileInfo;
import org.eclipse.cdt.managedbuilder.core.IInputType;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IOutputType;
import org.eclipse.cdt.managedbuilder.core.IResourceConfiguration;
import org.eclipse.cdt.managedbuilder.core.IResourceInfo;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.internal.macros.MbsMacroSupplier;
import org.eclipse.cdt.managedbuilder.macros.BuildMacroException;
import org.eclipse.cdt.managedbuilder.macros.IOptionContextData;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.util.NLS;

/**
 * Makefile generator for Managed Build projects.
 * <p>
 * It overrides several methods of {@link GnuMakefileGenerator} so that we can
 * generate extra makefile macros and option files, and validate the project.
 */
@SuppressWarnings("restriction")
public class CCSMakefileGenerator extends GnuMakefileGenerator {

	public static final String LIBS = "LIBS";
	public static final String OBJS = "OBJS";
	public static final String OBJ_SRCS = "OBJ_SRCS";
	public static final String O_SRCS = "O_SRCS";
	public static final String LIB_SRCS = "LIB_SRCS";
	public static final String CMD_SRCS = "CMD_SRCS";
	public static final String CMD_UPPER_SRCS = "CMD_UPPER_SRCS";
	public static final String LD_SRCS = "LD_SRCS";
	public static final String LDS_SRCS = "LDS_SRCS";
	public static final String CFG_SRCS = "CFG_SRCS";
	public static final String TCF_SRCS = "TCF_SRCS";
	public static final String GEN_FILES = "GEN_FILES";
	public static final String GEN_HDRS = "GEN_HDRS";
	public static final String GEN_CMDS = "GEN_CMDS";
	public static final String GEN_CMDS__FLAG = "GEN_CMDS__FLAG";
	public static final String GEN_OPTS = "GEN_OPTS";
	public static final String GEN_OPTS__FLAG = "GEN_OPTS__FLAG";
	public static final String GEN_MISC_FILES = "GEN_MISC_FILES";
	public static final String GEN_MISC_DIRS = "GEN_MISC_DIRS";
	public static final String SQQ_SRCS__QUOTED = "S??_SRCS__QUOTED";
	public static final String SQQ_OBJS__QUOTED = "S??_OBJS__QUOTED";
	public static final String ORDERED_OBJS = "ORDERED_OBJS";
	public static final String EXE_OUTPUTS = "EXE_OUTPUTS";
	public static final String EXE_OUTPUTS__QUOTED = "EXE_OUTPUTS__QUOTED";
	public static final String LIB_OUTPUTS = "LIB_OUTPUTS";
	public static final String BIN_OUTPUTS = "BIN_OUTPUTS";

	public static final String RGX__SRCS = "(\\$\\(.*_SRCS\\))|(.*_SRCS)";

	public static final IPath OPTFILE_SRCS = Path.fromOSString("ccsSrcs.opt");
	public static final IPath OPTFILE_OBJS = Path.fromOSString("ccsObjs.opt");
	public static final IPath OPTFILE_COMPILER = Path.fromOSString("ccsCompiler.opt");
	public static final IPath OPTFILE_LINKER = Path.fromOSString("ccsLinker.opt");
	public static final IPath OPTFILE_ARCHIVER = Path.fromOSString("ccsArchiver.opt");

	/** Current generator state. Only valid during makefile generation. */
	public static MakefileGeneratorState state;

	// Overall build state
	private IProject project;
	private IConfiguration configuration;

	// Per-build state
	private List<String> linkedObjects;
	private List<String> generatedCMDFiles;
	private List<String> generatedSQQOBJFiles;

	/**
	 * MakefileGeneratorState holds the current working state of the makefile
	 * generation process for a single top-level build in a project.
	 */
	public class MakefileGeneratorState {
		public final IProject project;
		public final IConfiguration configuration;

		// Current state
		private IResource currentResource;
		private IPath currentResourceLocation;
		private boolean isCurrentResourceGenerated;

		private String firstInputFileName;
		private final List<String> inputFileNames;
		private final List<IPath> secondaryOutputFilePaths;

		private MakefileGeneratorState(IProject project, IConfiguration configuration) {
			this.inputFileNames = new LinkedList<String>();
			this.secondaryOutputFilePaths = new LinkedList<IPath>();

			this.project = project;
			this.configuration = configuration;
		}

		public IResource getCurrentResource() {
			return this.currentResource;
		}

		public IPath getCurrentResourceLocation() {
			return this.currentResourceLocation;
		}

		public boolean isCurrentResourceGenerated() {
			return this.isCurrentResourceGenerated;
		}

		/**
		 * Get all input filenames.
		 * 
		 * @return the first input file first, all the other files next.
		 */
		public Set<String> getInputFileNames() {
			// The set drops a first file that is also in the list, so it appears once, at the
			// front.
			Set<String> inputFileNames = new LinkedHashSet<String>();
			inputFileNames.add(getFirstInputFileName());
			inputFileNames.addAll(this.inputFileNames);
			return inputFileNames;
		}

		/**
		 * Get the first input filename of a build.
		 */
		public String getFirstInputFileName() {
			// Computed lazily and cached; it stays null while no input file has been recorded, and
			// getInputFileNames then starts with a null entry.
			if (this.firstInputFileName == null && this.inputFileNames != null && !this.inputFileNames.isEmpty()) {
				// assume that the first input filename is one of the inputs of
				// the compiler tool
				ToolInfoHolder h = (ToolInfoHolder) toolInfos.getValue();
				ITool[] buildTools = h.buildTools;
				ManagedBuildGnuToolInfo[] gnuToolInfos = h.gnuToolInfos;
				ManagedBuildGnuToolInfo gnuToolInfo = null;
				for (int i = 0; i < buildTools.length; i++) {
					ITool rootTool = CTIProjectCoreUtils.getRootSuperClass(buildTools[i]);
					if (rootTool.getId().equals("com.ti.ccstudio.buildDefinitions.baseCompilerTool")) {
						gnuToolInfo = gnuToolInfos[i];
						break;
					}
				}
				if (gnuToolInfo != null) {
					// take the first filename that matches an input of the
					// compiler
					for (String inputMacro : gnuToolInfo.getCommandInputs()) {
						for (String inputFileName : this.inputFileNames) {
							IPath inputFilePath = new Path(inputFileName);
							// Builds the "$(X_SRCS)" form that the compiler's command inputs use,
							// so a file matches when its extension's source macro is a compiler
							// input.
							String fileMacro = new StringBuilder("$(").append(CCSMakefileGenerator.this
									.getSourceMacroName(inputFilePath.getFileExtension()).toString()).append(')')
									.toString();
							if (fileMacro.equals(inputMacro)) {
								this.firstInputFileName = inputFileName;
								break;
							}
						}
						if (this.firstInputFileName != null) {
							break;
						}
					}
				}
				// Falls back to the first recorded file when no compiler tool or matching macro
				// exists.
				if (firstInputFileName == null) {
					this.firstInputFileName = this.inputFileNames.get(0);
				}
			}
			return this.firstInputFileName;
		}

		public void setSecondaryOutputFilePaths(List<IPath> secondaryOutputFilePaths) {
			// Copies the entries, so later changes to the caller's list do not show here.
			this.secondaryOutputFilePaths.clear();
			this.secondaryOutputFilePaths.addAll(secondaryOutputFilePaths);
		}
	}

	private class OptFileWriter {
		private final File optFile;
		private final StringBuilder sb;

		public OptFileWriter(File optFile) {
			this.sb = new StringBuilder();
			this.optFile = optFile;
		}

		public void buffer(String s) {
			this.sb.append(s);
		}

		public void flushAndClose() {
			// Nothing is written when the buffer is empty, so an existing opt file from an earlier
			// build stays untouched.
			if (this.sb.length() == 0) {
				return;
			}
			PrintWriter writer = null;
			try {
				writer = new PrintWriter(optFile);
				writer.print(this.sb.toString());
			} catch (FileNotFoundException e) {
				// A file that cannot be opened is only logged, so generation carries on without
				// the opt file.
				ProjectCorePlugin.log(e);
			} finally {
				if (writer != null) {
					writer.close();
				}
			}
		}
	}

	/**
	 * A {@link ValidationStatus} is a {@link MultiStatus multi-status}
	 * where the status code is the maximum severity of the aggregate
	 * statuses and the status message is the status message of the
	 * status with the maximum severity.
	 */
	private class ValidationStatus extends MultiStatus {
		public ValidationStatus() {
			// Starts at OK with an empty message, so a validation that adds nothing reports OK.
			super("com.ti.ccstudio.project.core", IStatus.OK, new String(), null);
		}

		public void add(IStatus status) {
			super.add(status);
			// Keeps the code equal to the highest severity seen; on a tie the first message stays,
			// because only a strictly higher severity replaces it.
			if (status.getSeverity() > this.getCode()) {
				this.setCode(status.getSeverity());
				this.setMessage(status.getMessage());
			}
		}
	}

	@Override
	public void initialize(int buildKind, IConfiguration cfg, IBuilder builder, IProgressMonitor monitor) {
		super.initialize(buildKind, cfg, builder, monitor);

		// Both entry points end here, so per-build lists are reset before each generation.
		doInitialize(cfg.getOwner().getProject(), cfg);
	}

	@Override
	public void initialize(IProject project, IManagedBuildInfo info, IProgressMonitor monitor) {
		super.initialize(project, info, monitor);

		doInitialize(project, info.getDefaultConfiguration());
	}

	/*
	 * Do initialization that is common to both of the initialize methods.
	 */
	private void doInitialize(IProject project, IConfiguration cfg) {
		this.project = project;
		this.configuration = cfg;

		this.linkedObjects = new LinkedList<String>();
		this.generatedCMDFiles = new LinkedList<String>();
		this.generatedSQQOBJFiles = new LinkedList<String>();

		/*
		 * Set the TI compiler to multiple-file-compilation if in
		 * program-compilation-mode.
		 */
		ITool compilerTool = ProjectCoreUtils.getTICompilerTool(this.configuration.getToolChain());
		if (compilerTool == null) {
			return;
		}
		boolean isInProgramCompilationMode = ProjectCoreUtils.isInProgramCompilationMode(configuration);
		// Only input types without a build variable are switched; the multiple flag follows
		// program-compilation mode both ways, so leaving that mode turns it off again.
		for (IInputType inputType : compilerTool.getInputTypes()) {
			// only input types without a build variable
			String var = inputType.getBuildVariable();
			if (var != null && var.length() > 0) {
				continue;
			}

			if (inputType.getMultipleOfType() != isInProgramCompilationMode) {
				inputType.setMultipleOfType(isInProgramCompilationMode);
			}
		}
	}

	/**
	 * Returns the current build directory.
	 */
	public IPath getBuildDirectory() {
		return super.getTopBuildDir();
	}

	/*
	 * Overridden so that we can do post makefile generation tasks.
	 */
	@Override
	public MultiStatus generateMakefiles(IResourceDelta delta) throws CoreException {
		// The static state exists only for the duration of this call; nested callbacks read it and
		// the finally block clears it, so concurrent generations would overwrite each other.
		state = new MakefileGeneratorState(this.project, this.configuration);
		try {
			MultiStatus status = super.generateMakefiles(delta);
			// Validation runs after the parent's generation, so its statuses are merged with the
			// generation status.
			status.merge(validate());

			// Clean any out-of-date files of the build resources
			try {
				int flags;
				// Flag bits passed to the build description; bit 1 is added only for incremental
				// builds, which have a delta.
				flags = 14;
				if (delta != null) {
					// incremental build
					flags |= 1;
				}
				IBuildDescription des = BuildDescriptionManager.createBuildDescription(this.configuration, delta, flags);
				BuildDescriptionManager.cleanGeneratedRebuildResources(des);
			} catch (Exception e) {
				ProjectCorePlugin.log(e);
			}

			// Return the message and exception of the first child status
			// that has the top-level severity
			IStatus bestStatus = status;
			// The returned status takes its message and exception from the first child whose
			// severity equals the overall severity, or from the merged status when none does.
			for (IStatus s : status.getChildren()) {
				if (s.getSeverity() == status.getSeverity()) {
					bestStatus = s;
					break;
				}
			}
			return new MultiStatus(
					"com.ti.ccstudio.project.core",
					status.getSeverity(),
					status.getChildren(),
					bestStatus.getMessage(),
					bestStatus.getException()
			);
		} finally {
			state = null;
		}
	}

	/*
	 * Overridden so that we can do post makefile regeneration tasks.
	 */
	@Override
	public MultiStatus regenerateMakefiles() throws CoreException {
		state = new MakefileGeneratorState(this.project, this.configuration);
		try {
			MultiStatus status = super.regenerateMakefiles();
			status.merge(validate());

			// Clean any out-of-date files of the build resources
			try {
				// The full regeneration has no delta, so it uses a fixed flag value without the
				// incremental bit.
				int flags = 2;
				IBuildDescription des = BuildDescriptionManager.createBuildDescription(configuration, null, flags);
				BuildDescriptionManager.cleanGeneratedRebuildResources(des);
			} catch (Exception e) {
				ProjectCorePlugin.log(e);
			}

			// Return the message and exception of the first child status
			// that has the top-level severity
			IStatus bestStatus = status;
			for (IStatus s : status.getChildren()) {
				if (s.getSeverity() == status.getSeverity()) {
					bestStatus = s;
					break;
				}
			}
			return new MultiStatus(
					"com.ti.ccstudio.project.core",
					status.getSeverity(),
					status.getChildren(),
					bestStatus.getMessage(),
					bestStatus.getException()
			);
		} finally {
			state = null;
		}
	}

	/**
	 * Validates the project and return a status. The validation issues are
	 * encoded as problem markers on either the project or a resource of a
	 * resource configuration.
	 * 
	 * @return A status consisting of the aggregate validation status.
	 */
	public ValidationStatus validate() throws CoreException {
		/*
		 * Remove existing problem markers of this type from the project; the
		 * detected problems are recreated below.
		 */
		project.deleteMarkers("com.ti.common.project.core.problemmarker", true, IResource.DEPTH_INFINITE);
		ValidationStatus status = new ValidationStatus();

		// INVALID DEVICE ID
		{
			Device device = ProjectCoreUtils.getDevice(project);
			String deviceConfigurationId = ProjectCoreUtils.getDeviceId(project);
			if (device == null && deviceConfigurationId != null) {
				IMarker marker = project.createMarker("com.ti.common.project.core.problemmarker");
				marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
				marker.setAttribute(IMarker.LOCATION, ProjectCoreMessages.makefileGenerator_location_project);
				marker.setAttribute(
						IMarker.MESSAGE,
						NLS.bind(ProjectCoreMessages.makefileGenerator_msg_deviceNotRecognized_with_hyperlink,
								deviceConfigurationId));
				status.add(ProjectCorePlugin.createStatus(IStatus.ERROR, 0,
						NLS.bind(ProjectCoreMessages.makefileGenerator_msg_deviceNotRecognized, deviceConfigurationId),
						null));
				// An unknown device stops validation early; later checks depend on device data.
				return status;
			}
		}

		// DANGLING LINKS
		final boolean[] hasDanglingLinks = new boolean[] { false };
		project.accept(new IResourceVisitor() {
			public boolean visit(IResource resource) throws CoreException {
				// Once a dangling link is found the visitor stops descending, so at most one
				// warning is added.
				if (hasDanglingLinks[0]) {
					return false;
				}
				// Only buildable, non-virtual linked resources count, and only when their location
				// is missing or does not exist on disk.
				if (CTIProjectCoreUtils.isBuildableResource(resource) && !resource.isVirtual() && resource.isLinked()
						&& (resource.getLocation() == null || !new File(resource.getLocationURI()).exists())) {
					hasDanglingLinks[0] = true;
					return false;
				}
				// Files have no children, so the visitor does not descend into them.
				if (resource.getType() == IResource.FILE) {
					return false;
				}
				return true;
			}
		});
		if (hasDanglingLinks[0]) {
			IMarker marker = project.createMarker("com.ti.common.project.core.problemmarker");
			marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_WARNING);
			marker.setAttribute(IMarker.LOCATION, ProjectCoreMessages.makefileGenerator_location_project);
			marker.setAttribute(IMarker.MESSAGE, ProjectCoreMessages.makefileGenerator_msg_danglingLinks);
		}

		// INVALID TOOL VERSION
		ISAFamily isaFamily = ProjectCoreUtils.getISAFamily(configuration);
		Version toolVersion = ProjectCoreUtils.getCodegenVersion(configuration, false);
		final Version supportedToolVersion = CodegenToolDiscoveryManager.INSTANCE.findSupportedCodegenToolVersion(
				isaFamily, toolVersion);
		if (supportedToolVersion == null) {
			IMarker marker = project.createMarker("com.ti.common.project.core.problemmarker");
			marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
			marker.setAttribute(IMarker.LOCATION, ProjectCoreMessages.makefileGenerator_location_properties);
			marker.setAttribute(
					IMarker.MESSAGE,
					NLS.bind(ProjectCoreMessages.makefileGenerator_msg_versionNotSupported_with_hyperlink, toolVersion,
							isaFamily));
			status.add(ProjectCorePlugin.createStatus(IStatus.ERROR, 0,
					NLS.bind(ProjectCoreMessages.makefileGenerator_msg_versionNotSupported, toolVersion, isaFamily),
					null));
			// Without a supported tool version the later checks are skipped and an error is
			// returned.
			return status;
		}
		// Newer requested versions and older non-equivalent ones only warn; the marker shows the
		// version that will be used instead.
		if (supportedToolVersion.isOlderThan(toolVersion)) {
			IMarker marker = project.createMarker("com.ti.common.project.core.problemmarker");
			marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_WARNING);
			marker.setAttribute(IMarker.LOCATION, ProjectCoreMessages.makefileGenerator_location_properties);
			marker.setAttribute(
					IMarker.MESSAGE,
					NLS.bind(ProjectCoreMessages.makefileGenerator_msg_versionNotInstalled_with_hyperlink, new Object[] {
							toolVersion, isaFamily, supportedToolVersion }));
		} else if (toolVersion.isOlderThan(supportedToolVersion)) {
			if (!supportedToolVersion.isEquivalentTo(toolVersion)) {
				IMarker marker = project.createMarker("com.ti.common.project.core.problemmarker");
				marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_WARNING);
				marker.setAttribute(IMarker.LOCATION, ProjectCoreMessages.makefileGenerator_location_properties);
				marker.setAttribute(
						IMarker.MESSAGE,
						NLS.bind(ProjectCoreMessages.makefileGenerator_msg_versionNotInstalled_with_hyperlink,
								new Object[] { toolVersion, isaFamily, supportedToolVersion }));
			}
		}

		// INVALID VARIABLE REFERENCE
		validateBuildVariables(configuration);
		for (IResourceConfiguration resourceConfiguration : configuration.getResourceConfigurations()) {
			validateBuildVariables(resourceConfiguration);
		}

		// MANUAL PREPROCESSING MODE
		ITool compilerTool = ProjectCoreUtils.getTICompilerTool(configuration.getToolChain());
		if (!PreprocOptionApplicabilityCalculator.inAutomaticMode(compilerTool)) {
			IMarker marker = project.createMarker("com.ti.common.project.core.problemmarker");
			marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_WARNING);
			marker.setAttribute(IMarker.LOCATION, ProjectCoreMessages.makefileGenerator_location_properties);
			marker.setAttribute(IMarker.MESSAGE, ProjectCoreMessages.makefileGenerator_msg_manualPreprocMode);
		}

		// UNRESOLVED CONFIGURATION REFERENCE
		Map<IProject, AConfigurationSettings.ConfigurationReference> dependencies = CTIProjectCoreUtils
				.getDependencies(configuration);
		for (Map.Entry<IProject, AConfigurationSettings.ConfigurationReference> e : dependencies.entrySet()) {
			IProject referencedProject = e.getKey();
			AConfigurationSettings.ConfigurationReference referencedConfiguration = e.getValue();
			// An unresolved configuration reference ends validation with an error at the first one
			// found.
			if (referencedConfiguration != null && referencedConfiguration.unresolvedReference != null) {
				IMarker marker = project.createMarker("com.ti.common.project.core.problemmarker");
				marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
				marker.setAttribute(IMarker.LOCATION, project.getName());
				marker.setAttribute(
						IMarker.MESSAGE,
						NLS.bind(ProjectCoreMessages.makefileGenerator_msg_unresolvedReference,
								referencedConfiguration.unresolvedReference, referencedProject.getName()));
				status.add(ProjectCorePlugin.createStatus(IStatus.ERROR,
						0,
						NLS.bind(ProjectCoreMessages.makefileGenerator_msg_unresolvedReference,
								referencedConfiguration.unresolvedReference, referencedProject.getName()),
						null));
				return status;
			}
		}

		// PROBLEMS IN REFERENCED PROJECT
		for (IProject referencedProject : project.getReferencedProjects()) {
			if (!referencedProject.exists()) {
				IMarker marker = project.createMarker("com.ti.common.project.core.problemmarker");
				marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_WARNING);
				marker.setAttribute(IMarker.LOCATION, project.getName());
				marker.setAttribute(
						IMarker.MESSAGE,
						NLS.bind(ProjectCoreMessages.makefileGenerator_msg_referencedProjectNotFound,
								referencedProject.getName(), project.getName()));
			} else if (!referencedProject.isOpen()) {
				IMarker marker = project.createMarker("com.ti.common.project.core.problemmarker");
				marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_WARNING);
				marker.setAttribute(IMarker.LOCATION, project.getName());
				marker.setAttribute(
						IMarker.MESSAGE,
						NLS.bind(ProjectCoreMessages.makefileGenerator_msg_referencedProjectNotOpen,
								referencedProject.getName(), project.getName()));
			} else {
				int maxSeverity = referencedProject.findMaxProblemSeverity(IMarker.PROBLEM, true,
						IResource.DEPTH_INFINITE);
				// Errors in a referenced project stop validation; missing or closed projects only
				// warn and the loop continues.
				if (maxSeverity >= IMarker.SEVERITY_ERROR) {
					IMarker marker = project.createMarker("com.ti.common.project.core.problemmarker");
					marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
					marker.setAttribute(IMarker.LOCATION, project.getName());
					marker.setAttribute(
							IMarker.MESSAGE,
							NLS.bind(ProjectCoreMessages.makefileGenerator_msg_errorsInReferencedProject,
									referencedProject.getName()));
					status.add(ProjectCorePlugin.createStatus(
							IStatus.ERROR,
							0,
							NLS.bind(ProjectCoreMessages.makefileGenerator_msg_errorsInReferencedProject,
									referencedProject.getName()), null));
					return status;
				}
			}
		}

		// Add the validation status of the registered validators for this
		// project type
		for (IPreBuildValidator validator : CommonProjectCorePlugin.getDefault().getPreBuildValidators(
				configuration.getManagedProject().getProjectType())) {
			status.add(validator.validate(project, configuration));
		}

		return status;
	}

	/*
	 * Check for variable references that are undefined. Invalid variable
	 * references of the configuration are recorded as markers on the project.
	 */
	private void validateBuildVariables(IConfiguration cfg) throws CoreException {
		validateBuildVariables(cfg.getTools(), project);
	}

	private void validateBuildVariables(IResourceConfiguration resourceConfiguration) throws CoreException {
		// findMember can return null when the resource configuration's path is not in the project;
		// the markers then go on the project.
		IResource resource = project.findMember(resourceConfiguration.getPath());
		validateBuildVariables(resourceConfiguration.getTools(), resource != null ? resource : project);
	}

	private void validateBuildVariables(ITool[] tools, IResource resource) throws CoreException {
		ITool compilerTool = CTIProjectCoreUtils.getCompilerTool(configuration.getToolChain());
		ITool linkerTool = CTIProjectCoreUtils.getLinkerTool(configuration.getToolChain());
		for (ITool tool : tools) {
			IOption[] options = tool.getOptions();
			for (IOption option : options) {
				// Skips options inherited from a superclass tool, so each option is checked once,
				// on the tool that holds it.
				if (option.getOptionHolder() != tool) {
					continue;
				}

				IOptionContextData ocd = option.getOptionContextData(tool);
				String[] values = {};
				try {
					// Retrieve the values of the option
					switch (option.getBasicValueType()) {
					case IOption.ENUMERATED:
					case IOption.STRING:
						values = new String[] { option.getStringValue() };
						break;
					case IOption.STRING_LIST:
						values = option.getBasicStringListValue();
						break;
					default:
						// Do nothing
					}

					// Check each value for undefined variables
					for (String value : values) {
						if (value.length() == 0) {
							continue;
						}

						// If the option refers to compiler variables and the
						// compiler must be rebuilt, make sure the current tool
						// also gets rebuilt.
						if (tool != compilerTool
								&& value.contains(CTIProjectCoreUtils.createMacroRef("COMPILER_FLAGS"))
								&& compilerTool.needsRebuild()) {
							tool.setRebuildState(true);
						}

						// If the option refers to linker variables and the
						// linker must be rebuilt, make sure the current tool
						// also gets rebuilt.
						if (tool != linkerTool && value.contains(CTIProjectCoreUtils.createMacroRef("LINKER_FLAGS"))
								&& linkerTool.needsRebuild()) {
							tool.setRebuildState(true);
						}

						try {
							// resolve in the option context
							value = ManagedBuildManager.getBuildMacroProvider().resolveValue(value, null, " ", 2, ocd);
						} catch (BuildMacroException e) {
							CdtVariableStatus variableStatus = (CdtVariableStatus) e.getStatus();
							String macroName = variableStatus.getReferencedMacroName();

							// macros supplied by the managed build system
							Set<String> availableMacroNames = new HashSet<String>(
									Arrays.asList(MbsMacroSupplier.getInstance().getMacroNames(1)));

							// Only report macros that are not supplied by the
							// managed build system
							if (!availableMacroNames.contains(macroName)) {
								IMarker marker = resource.createMarker("com.ti.common.project.core.problemmarker");
								marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_WARNING);
								marker.setAttribute(IMarker.LOCATION,
										ProjectCoreMessages.makefileGenerator_location_properties);
								marker.setAttribute(IMarker.MESSAGE,
										MessageFormat.format(ProjectCoreMessages.makefileGenerator_msg_inexistMacro,
												macroName));
							}
						}
					}
				} catch (BuildException e) {
					ProjectCorePlugin.log(e);
				}
			}
		}
	}

	/*
	 * Overridden so we can write out the options file.
	 */
	@Override
	protected void populateTopMakefile(boolean force) throws CoreException {
		// generate opt file if in program-compilation-mode
		if (ProjectCoreUtils.isInProgramCompilationMode(configuration)) {
			// Sources opt file is written in the top build directory, which is created if it does
			// not exist yet.
			File srcsOptfileDir = getTopBuildDir().toFile();
			if (!srcsOptfileDir.exists()) {
				srcsOptfileDir.mkdirs();
			}
			OptFileWriter srcsOptfileWriter = null;
			try {
				srcsOptfileWriter = new OptFileWriter(new File(srcsOptfileDir, OPTFILE_SRCS.toString()));
				// Requires the state set by generateMakefiles or regenerateMakefiles; filenames
				// are quoted and space-separated.
				for (String filename : state.getInputFileNames()) {
					srcsOptfileWriter.buffer(new StringBuilder(CTIProjectCoreUtils.quote(filename)).append(" ")
							.toString());
				}
			} finally {
				if (srcsOptfileWriter != null) {
					srcsOptfileWriter.flushAndClose();
				}
			}
		}

		// The opt file is written before the parent writes the top makefile.
		super.populateTopMakefile(force);
	}

	/*
	 * Overridden so that we can generate build variables related to
	 * Code Composer Studio and the ordered list of linked objects.
	 */
	@Override
	protected StringBuffer addTopHeader() {
		StringBuffer buf = super.addTopHeader();

		// Set the shell parameter explicitly on Windows
		if ("win32".equals(Platform.getOS())) {
			buf.append("SHELL = cmd.exe" + NEWLINE);
			buf.append(NEWLINE);
		}

		ISAFamily isaFamily = ProjectCoreUtils.getISAFamily(configuration);
		ICommonTypes.ToolChain toolChain = CTIProjectCoreUtils.getToolChain(configuration);

		// Set the root path of the CodeGen tools
		Version codegenToolVersion = ProjectCoreUtils.getCodegenVersion(configuration);
		CodegenToolDescriptor tool = CodegenToolDiscoveryManager.INSTANCE.getCodegenTool(isaFamily,
				codegenToolVersion);
		if (tool != null) {
			buf.append("CG_TOOL_ROOT := " + tool.getLocation() + NEWLINE);
			buf.append(NEWLINE);
		}

		final List<String> linkOrder = CTIProjectCoreUtils.getLinkOrder(configuration);

		// Order linked objects
		List<String> resolvedLinkOrder = new LinkedList<String>();
		for (String orderedObj : linkOrder) {
			// normalize GEN-CMDS
			if (ref("GEN_CMDS_QUOTED").equals(CTIProjectCoreUtils.unquote(orderedObj))) {
				orderedObj = ref(GEN_CMDS__FLAG);
			}

			// if it is not a path
			if (orderedObj.startsWith("-l") || orderedObj.startsWith("--library") || orderedObj.startsWith("-T")
					|| orderedObj.startsWith("-Wl,-T")) {
				resolvedLinkOrder.add(orderedObj);
				continue;
			}

			// The flag reference is stored unquoted so that its indexOf lookup further on matches
			// the unquoted linked entry.
			if (ref(GEN_CMDS__FLAG).equals(CTIProjectCoreUtils.unquote(orderedObj))) {
				resolvedLinkOrder.add(CTIProjectCoreUtils.unquote(orderedObj));
				continue;
			}

			// this is possibly a path
			IPath objPath = Path.fromOSString(orderedObj);
			if (!objPath.isAbsolute()) {
				// relativize the path
				String ext = objPath.getFileExtension();

				// match with a compiler
				boolean isCompiledFile = false;
				for (ITool compilerTool : CTIProjectCoreUtils.getCompilerTools(configuration.getToolChain())) {
					if (compilerTool.buildsFileType(ext)) {
						// For a source that a compiler builds, the order entry names its object
						// file, e.g. "src/a.c" becomes "./src/a.obj" when the output extension is
						// "obj".
						objPath = objPath.removeFileExtension().addFileExtension(compilerTool.getOutputExtension(ext));

						// compiled output always in the top build
						// directory
						orderedObj = new StringBuilder("./").append(objPath.toString()).toString();
						isCompiledFile = true;
						break;
					}
				}
				// non-compiled
				if (!isCompiledFile) {
					IFile objFile = project.getFile(objPath);
					if (objFile.isLinked()) {
						orderedObj = objFile.getLocation().toString();
					} else {
						// Non-compiled relative paths are relative to the project, which is one
						// level above the build directory.
						orderedObj = new StringBuilder("../").append(objPath.toString()).toString();
					}
				}
			}

			resolvedLinkOrder.add(CTIProjectCoreUtils.quote(orderedObj));
		}

		// Add secondaryOutputs
		for (IPath secondaryOutputFilePath : state.secondaryOutputFilePaths) {
			linkedObjects.add(CTIProjectCoreUtils.quote(secondaryOutputFilePath.toString()));
		}

		// Add ${GEN_CMDS__FLAG} in front of user's additional options
		linkedObjects.add(ref(GEN_CMDS__FLAG));

		String[] libs = configuration.getLibs(configuration.getArtifactExtension());
		if (libs != null) {
			List<String> libList = new LinkedList<String>(Arrays.asList(libs));
			// since user's additional options are added at the end, it's
			// harmless to add additional options to start the grouping here
			if (CTIProjectCoreUtils.getToolChain(configuration) == ICommonTypes.ToolChain.GNU && libs.length > 0) {
				// The GNU group markers surround only the libraries, so references among them
				// resolve whatever their order; they are added only when at least one library
				// exists.
				libList.add(0, "-Wl,--start-group");
				libList.add("-Wl,--end-group");
			}
			linkedObjects.addAll(libList);
		}

		Map<Integer/* order */, List<String>/* objs */> orderedObjects = new LinkedHashMap<Integer, List<String>>();
		for (String linkedObj : linkedObjects) {
			// normalize GEN-CMDS
			if (ref("GEN_CMDS_QUOTED").equals(CTIProjectCoreUtils.unquote(linkedObj))) {
				linkedObj = ref(GEN_CMDS__FLAG);
			}

			boolean isGenCmdsVariable = ref(GEN_CMDS__FLAG).equals(CTIProjectCoreUtils.unquote(linkedObj));

			if (isGenCmdsVariable) {
				linkedObj = CTIProjectCoreUtils.unquote(linkedObj);
			}

			// Positions come from the resolved user link order; anything not listed there gets -1
			// or linkOrder.size(), so it sorts first or last.
			int order = resolvedLinkOrder.indexOf(linkedObj);

			if (order == -1) {
				if (isGenCmdsVariable) {
					if (toolChain == ICommonTypes.ToolChain.TI) {
						// if using TI toolchain,
						// place first so all the command files and their
						// additional option are put correctly
						order = -1;
					} else {
						// if using GNU toolchain, where linker command files
						// are referenced in linker options, place last so all
						// the existing ordered objects will be referenced
						// before modifying the linker options
						order = linkOrder.size();
					}
				} else {
					// unknown order, place in the end
					order = linkOrder.size();
				}
			}

			List<String> orderObjs = orderedObjects.get(order);
			if (orderObjs == null) {
				orderedObjects.put(order, orderObjs = new LinkedList<String>());
			}
			orderObjs.add(linkedObj);
		}

		List<Integer> sortedKeys = new LinkedList<Integer>(orderedObjects.keySet());
		// The map keeps insertion order, so the keys must be sorted here to emit ascending link
		// positions; entries sharing one key stay in the order they were collected.
		Collections.sort(sortedKeys);

		OptFileWriter objsOptfileWriter = null;
		try {
			objsOptfileWriter = new OptFileWriter(getTopBuildDir().append(OPTFILE_OBJS).toFile());

			buf.append(ORDERED_OBJS + " += " + "\\\n");
			for (Integer key : sortedKeys) {
				List<String> orderObjs = orderedObjects.get(key);
				for (String obj : orderObjs) {

					// write ORDERED_OBJS
					buf.append(obj + " " + "\\\n");

					// write opt file
					if (ref(GEN_CMDS__FLAG).equals(CTIProjectCoreUtils.unquote(obj))) {
						for (String generatedCMDFile : generatedCMDFiles) {
							objsOptfileWriter.buffer(new StringBuilder(generatedCMDFile).append(" ").toString());
						}
					} else if (ref(SQQ_OBJS__QUOTED).equals(CTIProjectCoreUtils.unquote(obj))) {
						for (String generatedSQQOBJFile : generatedSQQOBJFiles) {
							objsOptfileWriter.buffer(new StringBuilder(generatedSQQOBJFile).append(" ").toString());
						}
					} else {
						objsOptfileWriter.buffer(new StringBuilder(obj).append(" ").toString());
					}
				}
			}
		} finally {
			if (objsOptfileWriter != null) {
				objsOptfileWriter.flushAndClose();
			}
		}

		buf.append(NEWLINE);

		return buf;
	}

	@Override
	protected void appendBuildSubdirectory(IResource rc) {
		IContainer parent = rc.getParent();
		while (parent != null && parent.getType() != IResource.PROJECT) {
			// ignore hidden folders
			if (parent.getName().matches("\\.[^\\.]*")) {
				return;
			}
			// ignore build rule generated resources
			if (parent.findMember(".exclude") != null) {
				return;
			}
			parent = parent.getParent();
		}
		super.appendBuildSubdirectory(rc);
	}

	/*
	 * Overridden to track the current resource, to add the object outputs of
	 * custom build steps, and to put generated non-buildable files into
	 * special-purpose macros.
	 */
	@Override
	protected void addFragmentMakefileEntriesForSource(LinkedHashMap buildVarToRuleStringMap,
			StringBuffer ruleBuffer, IFolder folder, String relativePath, IResource resource,
			IPath sourceLocation, IResourceInfo rcInfo, String varName, boolean generatedSource) {
		// The previous values are restored in the finally block, so nested calls leave the outer
		// resource in place; the location is not restored.
		IResource prev_currentResource = state.currentResource;
		boolean prev_isCurrentResourceGenerated = state.isCurrentResourceGenerated;
		state.currentResource = resource;
		state.currentResourceLocation = sourceLocation;
		state.isCurrentResourceGenerated = generatedSource;

		try {
			// Add the compiled object outputs of a custom build step to OBJS
			if (rcInfo instanceof IFileInfo) {
				IFileInfo fileInfo = (IFileInfo) rcInfo;
				// custom build step applied as override
				if (fileInfo.getRcbsApplicability() == 1) {
					ITool rcbsTool = null;
					for (ITool tool : fileInfo.getToolsToInvoke()) {
						if (tool.getCustomBuildStep()) {
							rcbsTool = tool;
							break;
						}
					}
					if (rcbsTool != null) {
						// Only the first output type of the custom build step is inspected.
						IOutputType outputType = rcbsTool.getOutputTypes()[0];

						String[] outputNames = outputType.getOutputNames();
						if (outputNames != null) {
							for (String outputName : outputNames) {
								outputName = CTIProjectCoreUtils.expandMacros(outputName, sourceLocation, null,
										rcbsTool);

								if (CommonCorePlugin.isFileOfContentType(outputName,
										"org.eclipse.cdt.managedbuilder.core.compiledObjectFile")) {
									addMacroAdditionFile(buildVarToRuleStringMap, OBJS, outputName);
								}
							}
						}
					}
				}
			}

			// Generated files that no tool builds get no rules; they are only listed in GEN_HDRS,
			// GEN_MISC_FILES or GEN_MISC_DIRS.
			if (generatedSource && !configuration.buildsFileType(sourceLocation.getFileExtension())) {
				String macroName = null;
				String filename = sourceLocation.lastSegment();

				// If it's a C or C++ header file, add it to the GEN_HDRS
				if (CommonCorePlugin.isFileOfContentType(filename, "org.eclipse.cdt.core.cHeader")
						|| CommonCorePlugin.isFileOfContentType(filename, "org.eclipse.cdt.core.cxxHeader")
						|| "h??".equals(sourceLocation.getFileExtension())) {
					macroName = GEN_HDRS;
				}

				// If macroName not set, add to GEN_MISC
				if (macroName == null) {
					macroName = GEN_MISC_FILES;

					// If this resource represents a directory, rename it
					// accordingly
					if (sourceLocation.hasTrailingSeparator()) {
						macroName = GEN_MISC_DIRS;
					}
				}

				addMacroAdditionFile(buildVarToRuleStringMap, macroName, relativePath, sourceLocation, true);
			} else {
				super.addFragmentMakefileEntriesForSource(buildVarToRuleStringMap, ruleBuffer, folder,
						relativePath, resource, sourceLocation, rcInfo, varName, generatedSource);
			}
		} finally {
			state.currentResource = prev_currentResource;
			state.isCurrentResourceGenerated = prev_isCurrentResourceGenerated;
		}
	}

	/*
	 * Overridden to generate the quoted and flag variables, to collect the
	 * linked objects and to record the input files of the build.
	 */
	@Override
	protected void addMacroAdditionFile(HashMap map, String macroName, String filename) {
		IPath filePath = new Path(filename);
		String srcsMacroName = null;
		// Files without an extension have no source macro, so srcsMacroName stays null.
		if (filePath.getFileExtension() != null) {
			srcsMacroName = getSourceMacroName(filePath.getFileExtension()).toString();
		}

		if (macroName.equals(GEN_FILES)) {
			if (CommonCorePlugin.isFileOfContentType(filename, "com.ti.common.core.linkerCommandFile")) {
				addMacroAdditionFile(map, GEN_CMDS, filename);
			} else if (CommonCorePlugin.isFileOfContentType(filename, "com.ti.common.core.commandOptionFile")) {
				addMacroAdditionFile(map, GEN_OPTS, filename);
			} else {
				// A file without an extension has no source macro, so it is not added to one.
				if (srcsMacroName != null) {
					addMacroAdditionFile(map, srcsMacroName, filename);
				}
				if (filename.endsWith(".s??")) {
					// replace the "s??" extension by "obj"
					String sObjFilename = filename.substring(0, filename.length() - 3) + "obj";
					if (!map.containsKey(SQQ_OBJS__QUOTED)) {
						map.put(SQQ_OBJS__QUOTED, SQQ_OBJS__QUOTED + " += " + "\\\n");
					}
					addMacroAdditionFile(map, SQQ_OBJS__QUOTED, sObjFilename);
					generatedSQQOBJFiles.add(CTIProjectCoreUtils.quote(sObjFilename));
				}
			}
		} else if (macroName.equals(GEN_CMDS)) {
			// marks all linker command files used in the project
			if (ProjectCoreUtils.isExecutableProject(project)) {
				if (ProjectCoreUtils.isUsingTIToolChain(configuration)) {
					addCorrespondingQuotedVariable(map, macroName, GEN_CMDS__FLAG, filename, "-l");
					generatedCMDFiles.add(new StringBuilder("-l").append(CTIProjectCoreUtils.quote(filename))
							.toString());
				} else {
					IOption scriptsOpt = ProjectCoreUtils.getScriptsOption(CTIProjectCoreUtils
							.getLinkerTool(configuration.getToolChain()));
					if (scriptsOpt != null) {
						addCorrespondingQuotedVariable(map, macroName, GEN_CMDS__FLAG, filename,
								scriptsOpt.getCommand());
						generatedCMDFiles.add(new StringBuilder(String.valueOf(scriptsOpt.getCommand())).append(
								CTIProjectCoreUtils.quote(filename)).toString());
					}
				}
			} else if (ProjectCoreUtils.isStaticLibraryProject(project)) {
				// A static library gets the file without an option prefix.
				addCorrespondingQuotedVariable(map, macroName, GEN_CMDS__FLAG, filename, null);
				generatedCMDFiles.add(CTIProjectCoreUtils.quote(filename));
			}
		} else if (macroName.equals(GEN_OPTS)) {
			// marks all command option files used in the project
			if (ProjectCoreUtils.isUsingTIToolChain(configuration)) {
				addCorrespondingQuotedVariable(map, macroName, GEN_OPTS__FLAG, filename, "--cmd_file");
			} else {
				addCorrespondingQuotedVariable(map, macroName, GEN_OPTS__FLAG, filename, "@");
			}
		} else if (macroName.equals(OBJS) || macroName.equals(OBJ_SRCS) || macroName.equals(O_SRCS)) {
			// object files go in front of the linked objects
			linkedObjects.add(0, CTIProjectCoreUtils.quote(filename));
		} else if (macroName.equals(LIB_SRCS) || macroName.equals(CMD_SRCS) || macroName.equals(CMD_UPPER_SRCS)) {
			// libraries and command files are appended to the linked objects
			linkedObjects.add(CTIProjectCoreUtils.quote(filename));
		} else if (macroName.equals(LD_SRCS) || macroName.equals(LDS_SRCS)) {
			// linker scripts are passed with the scripts option
			IOption scriptsOpt = ProjectCoreUtils.getScriptsOption(CTIProjectCoreUtils.getLinkerTool(configuration
					.getToolChain()));
			if (scriptsOpt != null) {
				linkedObjects.add(new StringBuilder(String.valueOf(scriptsOpt.getCommand()))
						.append(CTIProjectCoreUtils.quote(filename)).toString());
			}
		} else if (macroName.equals(srcsMacroName) && !macroName.equals(TCF_SRCS) && !macroName.equals(CFG_SRCS)
				&& !ProjectCoreUtils.isFileExemptFromProgramCompilationMode((IFile) state.currentResource)) {
			addCorrespondingQuotedVariable(map, macroName, srcsMacroName + "__QUOTED", filename, null);

			// remember the input file for the sources opt file
			state.inputFileNames.add(filename);
		}
		// The parent always adds the file to the requested macro as well, after the extra
		// bookkeeping.
		super.addMacroAdditionFile(map, macroName, filename);
	}

	/**
	 * Also adds the quoted variables for the object files in
	 * program-compilation-mode and for the build outputs.
	 */
	@Override
	public void addMacroAdditionFiles(Map map, String macroName, Vector filenames) {
		super.addMacroAdditionFiles(map, macroName, filenames);

		if (macroName.equals(OBJS)
				&& ProjectCoreUtils.isInProgramCompilationMode(configuration)) {
			for (Object object : filenames) {
				String filename = (String) object;
				linkedObjects.add(0, CTIProjectCoreUtils.quote(filename));
			}
			// The S?? object reference is put in front of the objects added just before it.
			linkedObjects.add(0, ref(SQQ_OBJS__QUOTED));

			// The recursive call reaches the else branch, since "OBJS__QUOTED" is none of the
			// names checked there.
			addMacroAdditionFiles(map, macroName + "__QUOTED", filenames);
		} else {
			if (macroName.equals(EXE_OUTPUTS) || macroName.equals(LIB_OUTPUTS) || macroName.equals(BIN_OUTPUTS)) {
				addMacroAdditionFiles(map, macroName + "__QUOTED", filenames);
			}
		}
	}

	/*
	 * Overridden so that no rule is generated for command option files.
	 */
	@Override
	protected void addRuleForSource(String buildVar, StringBuffer buffer, IResource rc, IPath sourceLocation,
			IResourceInfo resInfo, boolean isGeneratedResource, Vector generatedDepFiles,
			Vector enumeratedOutputs) {
		// Command option files get no build rule; they are passed to tools through the GEN_OPTS
		// flag.
		if (CommonCorePlugin.isFileOfContentType(sourceLocation.lastSegment(),
				"com.ti.common.core.commandOptionFile")) {
			return;
		}

		super.addRuleForSource(buildVar, buffer, rc, sourceLocation, resInfo, isGeneratedResource, generatedDepFiles,
				enumeratedOutputs);
	}

	private void addCorrespondingQuotedVariable(Map<String, String> map, String relevantVariableName,
			String correspondingQuotedVariableName, String filename, String prependOption) {
		if (!map.containsKey(correspondingQuotedVariableName)) {
			addMacroAdditionPrefix(map, correspondingQuotedVariableName, null, false);
		}
		StringBuffer buffer = new StringBuffer();
		buffer.append(map.get(correspondingQuotedVariableName));
		filename = CTIProjectCoreUtils.quote(filename);

		if (prependOption != null) {
			// A "--" prefix takes an "=", e.g. --cmd_file="a.opt"; short prefixes are joined
			// directly, e.g. -l"a.cmd".
			if (prependOption.startsWith("--")) {
				filename = new StringBuilder(prependOption).append('=').append(filename).toString();
			} else {
				filename = new StringBuilder(prependOption).append(filename).toString();
			}
		}
		// Each entry ends with a space and a backslash-newline to continue the make variable's
		// value onto the next line.
		buffer.append(new StringBuilder(filename).append(" ").append("\\\n").toString());
		map.put(correspondingQuotedVariableName, buffer.toString());
	}

	public static String ref(String buildVariableName) {
		return new StringBuilder("$(").append(buildVariableName).append(")").toString();
	}

	/**
	 * 
	 * @return <code>S</code> if <code>buildVariableRef</code> is the reference to build variable <code>S</code>; returns
	 *         <code>buildVariableRef</code> unchanged otherwise.
	 */
	public static String unref(String buildVariableRef) {
		int start = buildVariableRef.indexOf('(');
		if (start == -1) {
			return buildVariableRef;
		}
		int end = buildVariableRef.lastIndexOf(')');
		if (end == -1) {
			return buildVariableRef;
		}
		// Finds the first '(' and the last ')', so "$(A(B))" yields "A(B)"; a ')' before the '('
		// makes substring throw.
		return buildVariableRef.substring(start + 1, end);
	}
}
