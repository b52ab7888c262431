package com.ti.ccstudio.project.core.util;

import com.ti.ccstudio.core.PathManager;
import com.ti.ccstudio.core.internal.ide.CCSIDEServices;
import com.ti.ccstudio.core.target.config.TargetConfigurationManager;
import com.ti.ccstudio.devicemodel.Device;
import com.ti.ccstudio.devicemodel.ISA;
import com.ti.ccstudio.devicemodel.ISAFamily;
import com.ti.ccstudio.devicemodel.RealDevice;
import com.ti.ccstudio.project.core.internal.ProjectCoreMessages;
import com.ti.ccstudio.project.core.internal.ProjectCorePlugin;
import com.ti.ccstudio.project.core.internal.build.CompilerCommandLineGenerator;
import com.ti.ccstudio.project.core.internal.build.LinkerCommandLineGenerator;
import com.ti.ccstudio.project.core.internal.legacy.LegacyProjectSettings;
import com.ti.ccstudio.project.core.internal.settings.CCSConfigurationSettings;
import com.ti.ccstudio.project.core.internal.settings.CCSProjectSettings;
import com.ti.ccstudio.project.core.internal.tools.CodegenToolDiscoveryManager;
import com.ti.ccstudio.system.setup.DefaultSystemSetupGenerator;
import com.ti.ccstudio.system.setup.SystemSetupEditor;
import com.ti.ccstudio.system.setup.SystemSetupWriter;
import com.ti.common.core.ICommonTypes;
import com.ti.common.project.core.OutputType;
import com.ti.common.project.core.OutputTypeReference;
import com.ti.common.project.core.Version;
import com.ti.common.project.core.initializer.ProjectAttributes;
import com.ti.common.project.core.internal.initializer.CTIInitializerCommand;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.core.cdtvariables.CdtVariableException;
import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IManagedCommandLineInfo;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IOptionCategory;
import org.eclipse.cdt.managedbuilder.core.IProjectType;
import org.eclipse.cdt.managedbuilder.core.IResourceConfiguration;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.internal.core.Tool;
import org.eclipse.cdt.managedbuilder.internal.macros.BuildMacroProvider;
import org.eclipse.cdt.utils.cdtvariables.SupplierBasedCdtVariableSubstitutor;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.mapping.ResourceMapping;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.views.tasklist.ITaskListResourceAdapter;
import org.osgi.service.prefs.BackingStoreException;

/**
 * General CCS project utilities.
 */
public class ProjectCoreUtils extends CTIProjectCoreUtils {

	/** Register extension point id. */
	public static final String TI_BUILD_DEFINITIONS = "com.ti.ccstudio.buildDefinitions"; //$NON-NLS-1$

	/** Format for ProjectTypeID. {0} - toolchain type */
	public static final String FMT__PROJECT_TYPE_ID = TI_BUILD_DEFINITIONS
			+ ".{0}.ProjectType"; //$NON-NLS-1$

	/** Format for ToolChainID. {0} - toolchain type, {1} - version string */
	public static final String FMT__TOOL_CHAIN_ID = TI_BUILD_DEFINITIONS
			+ ".{0}.{1}"; //$NON-NLS-1$

	/** Format for ToolID. {0} - toolchain type, {1} - tool tag */
	public static final String FMT__TOOL_ID = TI_BUILD_DEFINITIONS
			+ ".{0}.{1}"; //$NON-NLS-1$

	/**
	 * The tool tags fill the {1} slot of FMT__TOOL_ID.
	 */
	public static final String TOOLTAG__COMPILER = "compilerID"; //$NON-NLS-1$
	public static final String TOOLTAG__ASSEMBLER = "assemblerID"; //$NON-NLS-1$
	public static final String TOOLTAG__LINKER = "linkerID"; //$NON-NLS-1$
	public static final String TOOLTAG__ARCHIVER = "archiverID"; //$NON-NLS-1$

	/**
	 * Name of the folder holding managed target configurations (ccxml files)
	 */
	public static final String MANAGED_TARGET_CONFIG_FOLDERNAME = "targetConfigs"; //$NON-NLS-1$

	/**
	 * Looks through the workspace for projects that produce the given build
	 * artifact, based on the assumption that no two CCS projects in the
	 * workspace produce the same build artifact. Returns null if no project
	 * produces it.
	 * 
	 * @param buildArtifactPath
	 *            the absolute path/URI to the build artifact
	 */
	public static IProject findBuildArtifactOwner(IPath buildArtifactPath) {
		// Relative paths are rejected here because the artifact path is compared for equality with
		// configuration artifact locations and is later turned into a file URI, both of which need
		// an absolute location.
		Assert.isTrue(buildArtifactPath.isAbsolute());

		IWorkspaceRoot ws = ResourcesPlugin.getWorkspace().getRoot();

		// The first CCS project with any configuration whose artifact location equals the path
		// wins. This relies on no two CCS projects producing the same artifact, so the order of
		// getProjects() decides only when that assumption fails.
		for (IProject project : ws.getProjects()) {
			if (isCCSProject(project)) {
				IManagedProject mProject = getManagedProject(project);
				if (mProject != null) {
					for (IConfiguration configuration : mProject
							.getConfigurations()) {
						if (buildArtifactPath
								.equals(getBuildArtifactLocation(configuration))) {
							return project;
						}
					}
				}
			}
		}

		// This fallback runs only when no configuration matched, for example when the artifact was
		// not produced by a managed build. It maps the file location back to workspace files, and
		// team-private members are included so such files are found too.
		IFile[] workspaceFiles = ws.findFilesForLocationURI(buildArtifactPath
				.toFile().toURI(), IContainer.INCLUDE_TEAM_PRIVATE_MEMBERS);
		if (workspaceFiles.length != 0) {
			// A location can be mapped by several workspace files, for example through linked
			// resources. Only the owner of the first one is returned.
			return workspaceFiles[0].getProject();
		} else {
			return null;
		}
	}

	/**
	 * Returns the CCS MBS version tag of the given build configuration.
	 * 
	 * @param configuration
	 *            the build configuration
	 */
	public static Version getCCSMBSVersionTag(IConfiguration configuration) {
		return new CCSConfigurationSettings(configuration).getCCSMBSVersion();
	}

	/**
	 * Tags the given build configuration with the current version of the CCS
	 * MBS plugin.
	 * 
	 * @param configuration
	 *            the build configuration
	 */
	public static void tagWithCurrentCCSMBSVersion(IConfiguration configuration) {
		new CCSConfigurationSettings(configuration)
				.tagWithCurrentCCSMBSVersion();
	}

	/**
	 * Returns whether the given project is a CCS project.
	 * 
	 * @param project
	 *            project
	 */
	public static boolean isCCSProject(IProject project) {
		return CCSIDEServices.isCCSProject(project);
	}

	/**
	 * Returns whether the given project is of the executable type. This method
	 * will return false if the project or one of its settings is invalid.
	 * 
	 * @param project
	 *            project to test
	 * @return whether the given project is of the executable type.
	 */
	public static boolean isExecutableProject(IProject project) {
		if (!isCCSProject(project)) {
			return false;
		}
		IConfiguration configuration = getActiveBuildConfiguration(project);
		if (configuration != null) {
			return getOutputType(configuration).isSubTypeOf(
					OutputType.EXECUTABLE);
		} else {
			return false;
		}
	}

	/**
	 * Returns whether the given project is of the static_library type
	 * (including its sub-types). This method will return false if the project
	 * or one of its settings is invalid.
	 * 
	 * @param project
	 *            project to test
	 * @return whether the given project is of the static library type.
	 */
	public static boolean isStaticLibraryProject(IProject project) {
		if (!isCCSProject(project)) {
			return false;
		}
		IConfiguration configuration = getActiveBuildConfiguration(project);
		if (configuration != null) {
			return getOutputType(configuration).isSubTypeOf(
					OutputType.STATIC_LIBRARY);
		} else {
			return false;
		}
	}

	/**
	 * Returns true if the given project is properly built, i.e. its build
	 * artifact exists and the active build configuration does not need a
	 * rebuild.
	 * 
	 * @param project
	 *            the project to compute the build state for
	 * @return true if the project is built, false if it is not built
	 */
	public static boolean isProjectBuilt(IProject project) {
		File buildArtifactFile = getBuildArtifactLocation(project).toFile();
		// A missing artifact file is checked before the configuration state, so a project whose
		// artifact was deleted is never reported as built.
		if (!buildArtifactFile.isFile()) {
			return false;
		}

		IConfiguration configuration = getActiveBuildConfiguration(project);
		if (configuration == null) {
			return false;
		}

		// Either kind of pending rebuild makes the project count as not built.
		if (configuration.needsRebuild() || configuration.needsFullRebuild()) {
			return false;
		}

		return true;
	}

	/**
	 * Returns whether the given project's current configuration is set to
	 * program compilation mode. If there is no current configuration returns
	 * false.
	 * 
	 * @param project
	 *            project
	 * @see #isInProgramCompilationMode(IConfiguration)
	 */
	public static boolean isInProgramCompilationMode(IProject project) {
		IConfiguration configuration = getActiveBuildConfiguration(project);
		if (configuration == null) {
			return false;
		}
		return isInProgramCompilationMode(configuration);
	}

	/**
	 * Returns whether the given build configuration is in the program
	 * compilation mode.
	 * 
	 * @param configuration
	 *            build configuration
	 * @see #isInProgramCompilationMode(IProject)
	 */
	public static boolean isInProgramCompilationMode(IConfiguration configuration) {
		ITool compilerTool = getTICompilerTool(configuration.getToolChain());
		if (compilerTool == null) {
			return false;
		}
		return isInProgramCompilationMode(compilerTool);
	}

	/**
	 * Returns whether the given compiler tool is in the program compilation
	 * mode.
	 * 
	 * @param compilerTool
	 *            the compiler tool
	 * @see #getTICompilerTool(IToolChain)
	 * @see #getProgramCompilationModeOption(ITool)
	 */
	public static boolean isInProgramCompilationMode(ITool compilerTool) {
		IOption pmOption = getProgramCompilationModeOption(compilerTool);
		if (pmOption == null) {
			return false;
		}
		try {
			// An option value that cannot be read as a boolean is treated as the mode being off.
			return pmOption.getBooleanValue();
		} catch (BuildException e) {
			return false;
		}
	}

	/**
	 * Returns true if the given file is exempted from compilation mode
	 * settings. Any file having custom build options specified, or ".cla" files
	 * are exempted from compilation mode settings.
	 * 
	 * @param file
	 *            the file to search for custom build options
	 */
	public static boolean isFileExemptFromProgramCompilationMode(IFile file) {
		// no file given, ignore this
		if (file == null)
			return false;
		// check the file to see if it has custom build settings
		if ((doesFileOverrideBuildOptions(file) == true) ||
		// filenames with .cla extension are not affected from prog compile
		// option
				("cla".equalsIgnoreCase(file.getFileExtension())) //$NON-NLS-1$
		) {
			return true;
		}
		return false;
	}

	/**
	 * Returns true if there are custom build settings for this file at the
	 * file level. Returns false if the file is excluded from the build.
	 * 
	 * @param file
	 *            file resource
	 */
	public static boolean doesFileOverrideBuildOptions(IFile file) {
		IProject project = file.getProject();
		IManagedBuildInfo bi = getBuildInfo(project);
		if (bi == null) {
			// no build info for this project
			return false;
		}
		// Only the default configuration is inspected, so overrides that exist in other
		// configurations are not reported.
		IConfiguration defaultConfiguration = bi.getDefaultConfiguration();
		if (defaultConfiguration == null) {
			return false;
		}
		IResourceConfiguration resourceConfiguration = defaultConfiguration
				.getResourceConfiguration(file.getFullPath().toString());
		// An excluded file, or one with no resource configuration in the default configuration,
		// never counts as overriding, even if options were set on it earlier.
		if (resourceConfiguration != null
				&& !resourceConfiguration.isExcluded()) {
			// When the applicability value is 4, the resource configuration counts as an override
			// only if a file-level tool holds an option of its own. Any other applicability value
			// counts as an override by itself.
			if (resourceConfiguration.getRcbsApplicability() == 4) {
				// check the file's tools to see if they have build options
				for (ITool tool : resourceConfiguration.getTools()) {
					for (IOption option : tool.getOptions()) {
						// check if the option is defined on the file level
						// tool and not inherited
						if (option.getOptionHolder() == tool) {
							return true;
						}
					}
				}
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the ISAFamily of the given project. If no device family is set
	 * for the project, falls back to the managed project type or, for v2
	 * projects, to the legacy project settings.
	 * 
	 * @param project
	 *            project
	 */
	public static ISAFamily getISAFamily(IProject project) {
		ISAFamily family = CCSProjectSettings.getDeviceFamily(project);
		if (family == null) {
			IManagedProject managedProject = getManagedProject(project);
			if (managedProject != null) {
				family = getISAFamily(managedProject.getProjectType());
			} else {
				// The legacy settings are read only for v2 projects that have no managed project;
				// otherwise the family stays null.
				if (LegacyProjectSettings.isV2(project)) {
					String isaFamilyId = LegacyProjectSettings
							.getISAFamily(project);
					family = ISAFamily.getInstance(isaFamilyId);
				}
			}
		}
		return family;
	}

	/**
	 * Returns the ISAFamily of the given project type.
	 * 
	 * @param projectType
	 *            project type
	 */
	public static ISAFamily getISAFamily(IProjectType projectType) {
		if (projectType == null) {
			return null;
		}
		String projectTypeId = projectType.getId();
		// The family id is the segment right after the prefix, as laid out by
		// FMT__PROJECT_TYPE_ID. For "com.ti.ccstudio.buildDefinitions.X.ProjectType", start is the
		// dot that ends the prefix, end is the next dot, and the substring is "X".
		if (projectTypeId.startsWith(TI_BUILD_DEFINITIONS)) {
			int start = projectTypeId
					.indexOf('.', TI_BUILD_DEFINITIONS.length());
			int end = projectTypeId.indexOf('.', start + 1);
			// A project type id with nothing after the prefix, or with no second dot, yields no
			// family rather than a partial id.
			if (start != -1 && end != -1) {
				String isaFamilyId = projectTypeId.substring(start + 1, end);
				return ISAFamily.getInstance(isaFamilyId);
			}
		}
		return null;
	}

	/**
	 * Returns the ISAFamily of the project owning the given configuration.
	 * 
	 * @param configuration
	 *            build configuration
	 */
	public static ISAFamily getISAFamily(IConfiguration configuration) {
		return getISAFamily(configuration.getOwner().getProject());
	}

	/**
	 * Returns the codegen tool version for the given project. If anything
	 * fails, returns null.
	 * <p>
	 * The version information returned by this method is adjusted to match a
	 * supported Code Generation Tools version, if one is found.
	 * </p>
	 * 
	 * @param project
	 *            the project to get the code generation tools version
	 */
	public static Version getCodegenVersion(IProject project) {
		return getCodegenVersion(project, true);
	}

	/**
	 * Returns the codegen tool version for the given project. If anything
	 * failed returns null.
	 * <p>
	 * The version information returned by this method can match a supported
	 * Code Generation Tools version.
	 * </p>
	 * 
	 * @param project
	 *            the project to get the code generation tools version
	 * @param searchForSupportedVersion
	 *            whether to search for supported version
	 */
	public static Version getCodegenVersion(IProject project,
			boolean searchForSupportedVersion) {
		IConfiguration configuration = getActiveBuildConfiguration(project);
		if (configuration == null) {
			return null;
		}

		return getCodegenVersion(configuration, searchForSupportedVersion);
	}

	/**
	 * Returns the codegen tool version for the given configuration, adjusted
	 * to a supported Code Generation Tools version if one is found.
	 * 
	 * @param configuration
	 *            configuration
	 */
	public static Version getCodegenVersion(IConfiguration configuration) {
		return getCodegenVersion(configuration, true);
	}

	/**
	 * Returns the codegen tool version for the given configuration.
	 * <p>
	 * If searchForSupportedVersion is true and a supported Code Generation
	 * Tools version is found for the configured one, the supported version is
	 * returned instead.
	 * </p>
	 * 
	 * @param configuration
	 *            configuration
	 * @param searchForSupportedVersion
	 *            whether to search for supported version
	 */
	public static Version getCodegenVersion(IConfiguration configuration,
			boolean searchForSupportedVersion) {
		Version codegenVersion = new CCSConfigurationSettings(configuration)
				.getCodegenToolVersion();

		if (searchForSupportedVersion) {
			Version supportedCodegenVersion = CodegenToolDiscoveryManager.INSTANCE
					.findSupportedCodegenToolVersion(getISAFamily(configuration),
							codegenVersion);

			// When no supported version is found, the configured version is returned unchanged.
			if (supportedCodegenVersion != null) {
				codegenVersion = supportedCodegenVersion;
			}
		}

		return codegenVersion;
	}

	/**
	 * Returns whether the given configuration of a managed build project uses
	 * the TI toolchain.
	 * 
	 * @param bc
	 *            Configuration for toolchain information
	 * @return true if the toolchain of the configuration is the TI toolchain
	 */
	public static boolean isUsingTIToolChain(IConfiguration bc) {

		Version toolVersion = getCodegenVersion(bc);

		// A missing codegen version means the toolchain is treated as not TI.
		if (toolVersion == null)
			return false;

		if (toolVersion.toolChain == ICommonTypes.ToolChain.TI)
			return true;

		return false;
	}

	/**
	 * Returns the device for the given project. If anything failed returns
	 * null.
	 * 
	 * @param project
	 *            project to retrieve the device information
	 */
	public static Device getDevice(IProject project) {
		IConfiguration configuration = getActiveBuildConfiguration(project);
		if (configuration == null) {
			return null;
		}

		return getDevice(configuration);
	}

	/**
	 * Returns the device for the given configuration. If anything failed
	 * returns null.
	 * 
	 * @param configuration
	 *            configuration to retrieve device information
	 */
	public static Device getDevice(IConfiguration configuration) {
		String deviceId = new CCSConfigurationSettings(configuration)
				.getDeviceId();
		return Device.getInstance(deviceId);
	}

	/**
	 * Returns the device ID for the given project. If anything failed returns
	 * null.
	 * 
	 * @param project
	 *            project to retrieve the device information
	 * @see #getDevice(IProject)
	 */
	public static String getDeviceId(IProject project) {
		IConfiguration configuration = getActiveBuildConfiguration(project);
		if (configuration == null) {
			return null;
		}

		return getDeviceId(configuration);
	}

	/**
	 * Returns the device ID for the given configuration. If anything failed
	 * returns null.
	 * 
	 * @param configuration
	 *            configuration to retrieve device information
	 * @see #getDevice(IConfiguration)
	 */
	public static String getDeviceId(IConfiguration configuration) {
		return new CCSConfigurationSettings(configuration).getDeviceId();
	}

	/**
	 * Returns the linker command file for the given configuration. May return
	 * null.
	 * 
	 * @param configuration
	 *            configuration
	 */
	public static IPath getLinkerCommandFile(IConfiguration configuration) {
		return new CCSConfigurationSettings(configuration)
				.getLinkerCommandFile();
	}

	/**
	 * Returns the runtime support library for the given configuration. May
	 * return null.
	 * 
	 * @param configuration
	 *            configuration
	 */
	public static IPath getRuntimeSupportLibrary(IConfiguration configuration) {
		return new CCSConfigurationSettings(configuration)
				.getRuntimeSupportLibrary();
	}

	/**
	 * Returns whether the project was explicitly marked as assembly-only
	 * project.
	 * 
	 * @param project
	 *            project
	 */
	public static boolean isAssemblyOnly(IProject project) {
		Map<String, String> templateProperties = CCSProjectSettings
				.getTemplateProperties(project);
		if (templateProperties == null) {
			return false;
		}
		// A missing isAssemblyOnly property parses as false.
		return Boolean.parseBoolean(templateProperties.get("isAssemblyOnly")); //$NON-NLS-1$
	}

	/**
	 * Returns the map file path for the given project, or null if not enabled.
	 * <p>
	 * Relative paths specified by the user are resolved against the build
	 * directory of the current configuration.
	 * 
	 * @param project
	 *            project
	 */
	public static IPath getMapFilePath(IProject project) {
		IConfiguration configuration = getActiveBuildConfiguration(project);
		if (configuration == null) {
			return null;
		}

		ITool linkerTool = getLinkerTool(configuration.getToolChain());
		if (linkerTool == null) {
			return null;
		}

		IOption mapFileOption = getMapFileOption(linkerTool);
		if (mapFileOption == null) {
			return null;
		}
		try {
			String value = mapFileOption.getStringValue();
			value = expandMacros(value, mapFileOption, linkerTool);
			IPath path = Path.fromOSString(value);
			if (path.isEmpty()) {
				return null;
			}
			if (!path.isAbsolute()) {
				// A relative map file path is resolved against the configuration's build
				// directory.
				path = getBuildDirectory(configuration).append(path);
			}
			return path;
		} catch (BuildException e) {
			return null;
		}
	}

	/**
	 * Returns the XML Link Info path for the given project, or an empty path if
	 * not enabled.
	 * <p>
	 * Relative paths specified by the user are resolved against the build
	 * directory of the current configuration.
	 * 
	 * @param project
	 *            project
	 */
	public static IPath getXMLLinkInfoPath(IProject project) {
		IConfiguration configuration = getActiveBuildConfiguration(project);
		if (configuration == null) {
			return Path.EMPTY;
		}
		return getXMLLinkInfoPath(configuration);
	}

	/**
	 * Returns the XML Link Info path for the given configuration, or an empty
	 * path if not enabled.
	 * <p>
	 * Relative paths specified by the user are resolved against the build
	 * directory of the configuration.
	 * 
	 * @param configuration
	 *            configuration
	 */
	public static IPath getXMLLinkInfoPath(IConfiguration configuration) {
		ITool linkerTool = getLinkerTool(configuration.getToolChain());
		if (linkerTool == null) {
			return Path.EMPTY;
		}

		IOption xmlLinkInfoOption = getXMLLinkInfoOption(linkerTool);
		if (xmlLinkInfoOption == null) {
			return Path.EMPTY;
		}
		try {
			String value = xmlLinkInfoOption.getStringValue();
			value = expandMacros(value, xmlLinkInfoOption, linkerTool);
			IPath path = Path.fromOSString(value);
			// An empty option value is returned as an empty path before resolution, so the build
			// directory itself is never returned as the link info file.
			if (path.isEmpty()) {
				return Path.EMPTY;
			}
			if (!path.isAbsolute()) {
				path = getBuildDirectory(configuration).append(path);
			}
			return path;
		} catch (BuildException e) {
			return Path.EMPTY;
		}
	}

	/**
	 * Returns the command line for the TI compiler tool of the given file using
	 * the active build configuration.
	 * <p>
	 * This method returns null if the file is not compilable, or if no
	 * compiler tool can be found in the configuration.
	 * </p>
	 * 
	 * @param sourceFile
	 *            the file to return compiler command line for
	 * @param additionalFlags
	 *            additional flags to pass to the compiler
	 */
	public static String getTICompilerToolCommandLine(IFile sourceFile,
			String[] additionalFlags) {
		return getTICompilerToolCommandLine(sourceFile, additionalFlags, false);
	}

	/**
	 * Returns the command line for the TI compiler tool of the given file using
	 * the active build configuration, with macros expanded.
	 * <p>
	 * This method returns null if the file is not compilable, or if no
	 * compiler tool can be found in the configuration.
	 * </p>
	 * 
	 * @param sourceFile
	 *            the file to return compiler command line for
	 * @param additionalFlags
	 *            additional flags to pass to the compiler
	 * @param makeRelativeToProject
	 *            whether the command line arguments for the file and output
	 *            files should be made relative to the project root or the build
	 *            directory.
	 */
	public static String getTICompilerToolCommandLine(IFile sourceFile,
			String[] additionalFlags, boolean makeRelativeToProject) {
		return getTICompilerToolCommandLine(sourceFile, additionalFlags, true,
				makeRelativeToProject);
	}

	/**
	 * Returns the command line for the TI compiler tool of the given file using
	 * the active build configuration.
	 * <p>
	 * This method returns null if the file is not compilable, or if no
	 * compiler tool can be found in the configuration.
	 * </p>
	 * 
	 * @param sourceFile
	 *            the file to return compiler command line for
	 * @param additionalFlags
	 *            additional flags to pass to the compiler
	 * @param expandMacros
	 *            if true, macros in the command line will be expanded
	 * @param makeRelativeToProject
	 *            whether the command line arguments for the file and output
	 *            files should be made relative to the project root or the build
	 *            directory.
	 */
	public static String getTICompilerToolCommandLine(IFile sourceFile,
			String[] additionalFlags, boolean expandMacros,
			boolean makeRelativeToProject) {
		IConfiguration configuration = getActiveBuildConfiguration(sourceFile
				.getProject());
		if (configuration == null) {
			return null;
		}
		return getTICompilerToolCommandLine(sourceFile, additionalFlags,
				configuration, expandMacros, makeRelativeToProject);
	}

	/**
	 * Returns the command line for the TI compiler tool of the given file using
	 * the given build configuration.
	 * <p>
	 * This method returns null if the file is not compilable, or if no
	 * compiler tool can be found in the given configuration.
	 * </p>
	 * 
	 * @param sourceFile
	 *            the file to return compiler command line for
	 * @param additionalFlags
	 *            additional flags to pass to the compiler
	 * @param configuration
	 *            configuration
	 * @param expandMacros
	 *            if true, macros in the command line will be expanded
	 * @param makeRelativeToProject
	 *            whether the command line arguments for the file and output
	 *            files should be made relative to the project root or the build
	 *            directory.
	 * @see #getTICompilerTool(IToolChain)
	 * @see #isCompileableSourceFile(IFile)
	 */
	public static String getTICompilerToolCommandLine(IFile sourceFile,
			String[] additionalFlags, IConfiguration configuration,
			boolean expandMacros, boolean makeRelativeToProject) {
		if (!isCompileableSourceFile(sourceFile)) {
			return null;
		}
		ITool compilerTool = getTICompilerTool(configuration.getToolChain());

		if (compilerTool == null) {
			return null;
		}

		String outputExtension = compilerTool.getOutputExtension(sourceFile
				.getFileExtension());
		// The output path is the project-relative input path with its extension replaced by the
		// tool's output extension. For src/a.c with output extension obj, the result is src/a.obj.
		IPath inputFilePath = sourceFile.getProjectRelativePath();
		IPath outputFilePath = inputFilePath.removeFileExtension()
				.addFileExtension(outputExtension);

		try {
			// macros in the flags are kept as macro references
			List<String> flagList = new LinkedList<String>();
			// The cast to the internal CDT Tool class is needed for getToolCommandFlags with a
			// custom substitutor. A tool implementation of another class makes the cast fail; the
			// catch below then logs the error and returns null.
			Tool theTool = (Tool) compilerTool;
			String[] flags = theTool.getToolCommandFlags(inputFilePath,
					outputFilePath,
					new SupplierBasedCdtVariableSubstitutor(null, null, null) {

						@Override
						public String resolveToString(String macroName)
								throws CdtVariableException {
							return createMacroRef(macroName, false);
						}

						@Override
						public String[] resolveToStringList(String macroName)
								throws CdtVariableException {
							return new String[] { createMacroRef(macroName,
									false) };
						}
					}, BuildMacroProvider.getDefault());
			flagList.addAll(Arrays.asList(flags));

			// Additional flags are appended after the tool's own flags, so they come later on the
			// command line in the flag order.
			if (additionalFlags != null) {
				flagList.addAll(Arrays.asList(additionalFlags));
			}

			// Add the source file
			String inputFile = null;
			// A non-linked file is given by its project-relative path. Without
			// makeRelativeToProject, "../" is prepended, which assumes the command runs in a build
			// directory one level below the project root: src/a.c becomes ../src/a.c.
			if (!sourceFile.isLinked()) {
				inputFile = inputFilePath.toString();
				if (!makeRelativeToProject) {
					inputFile = "../" + inputFile; //$NON-NLS-1$
				}
			} else {
				// A linked file is given by its absolute location, because its project-relative
				// path does not match where it is on disk. If that location cannot be resolved, no
				// command line is produced.
				IPath sourceFileLocation = sourceFile.getLocation();
				if (sourceFileLocation == null) {
					return null;
				}
				inputFile = sourceFileLocation.toString();
			}

			CompilerCommandLineGenerator cclg = (CompilerCommandLineGenerator) compilerTool
					.getCommandLineGenerator();
			IManagedCommandLineInfo mcli = cclg.generateCommandLineInfo(
					compilerTool, compilerTool.getToolCommand(),
					flagList.toArray(new String[flagList.size()]),
					compilerTool.getOutputFlag(),
					compilerTool.getOutputPrefix(), outputFilePath.toString(),
					new String[] { inputFile },
					compilerTool.getCommandLinePattern(), sourceFile,
					sourceFile.getLocation(), isGeneratedResource(sourceFile));

			String commandLine = mcli.getCommandLine();
			// Only the final command line is expanded, with the input and output paths as context
			// for file-specific macros.
			if (expandMacros) {
				commandLine = expandMacros(commandLine, inputFilePath,
						outputFilePath, compilerTool);
			}

			return commandLine;
		} catch (Exception x) {
			ProjectCorePlugin.log(x);
			return null;
		}
	}

	/**
	 * Returns the command line that will be used by the linker tool.
	 * 
	 * @param additionalFlags
	 *            the optional flags to be passed to the linker
	 * @param configuration
	 *            the configuration to generate the command line for
	 * @param expandMacros
	 *            if true, macros in the command line will be expanded
	 */
	public static String getLinkerToolCommandLine(String[] additionalFlags,
			IConfiguration configuration, boolean expandMacros) {
		ITool linkerTool = getLinkerTool(configuration.getToolChain());
		if (linkerTool == null) {
			return null;
		}

		try {
			List<String> flagList = new LinkedList<String>();
			Tool theTool = (Tool) linkerTool;
			// The linker flags are computed without input or output paths. The output comes from
			// the configuration's artifact location and no input files are passed, so the command
			// line carries no object file list.
			String[] flags = theTool.getToolCommandFlags(null, null,
					new SupplierBasedCdtVariableSubstitutor(null, null, null) {

						@Override
						public String resolveToString(String macroName)
								throws CdtVariableException {
							return createMacroRef(macroName, false);
						}

						@Override
						public String[] resolveToStringList(String macroName)
								throws CdtVariableException {
							return new String[] { createMacroRef(macroName,
									false) };
						}
					}, BuildMacroProvider.getDefault());
			flagList.addAll(Arrays.asList(flags));

			if (additionalFlags != null) {
				flagList.addAll(Arrays.asList(additionalFlags));
			}
			LinkerCommandLineGenerator lclg = (LinkerCommandLineGenerator) linkerTool
					.getCommandLineGenerator();
			IManagedCommandLineInfo mcli = lclg.generateCommandLineInfo(
					linkerTool, linkerTool.getToolCommand(),
					flagList.toArray(new String[flagList.size()]),
					linkerTool.getOutputFlag(), linkerTool.getOutputPrefix(),
					getBuildArtifactLocation(configuration).toString(), null,
					linkerTool.getCommandLinePattern());

			String commandLine = mcli.getCommandLine();
			if (expandMacros) {
				// Expansion here uses the configuration context, because there is no single input
				// file for the linker.
				commandLine = expandMacros(commandLine, configuration);
			}

			return commandLine;
		} catch (Exception x) {
			ProjectCorePlugin.log(x);
			return null;
		}

	}

	/**
	 * Returns the first compiler tool of the given toolchain.
	 * <p>
	 * Returns null if the given toolchain is not a TI toolchain, or does not
	 * have a compiler tool.
	 * </p>
	 * 
	 * @param toolChain
	 *            tool chain
	 * @return the tool or null if none
	 */
	public static ITool getTICompilerTool(IToolChain toolChain) {
		// The toolchain's parent is the configuration, so a configuration whose codegen version is
		// not of the TI kind never yields a compiler tool, even if it has one.
		if (!isUsingTIToolChain(toolChain.getParent())) {
			return null;
		}
		ITool[] tools = getCompilerTools(toolChain);
		if (tools == null || tools.length == 0) {
			return null;
		}
		// When several compiler tools exist, the first one returned by getCompilerTools is used.
		return tools[0];
	}

	/**
	 * Returns the option that enables or disables the tool. Some tool do not
	 * have such option, in which case will return null.
	 * 
	 * @param tool
	 *            tool
	 * @return the option or null if none
	 */
	public static IOption getToolEnableOption(ITool tool) {
		return getOptionByTag(tool, "TOOL_ENABLE"); //$NON-NLS-1$
	}

	/**
	 * Returns the BIG_ENDIAN option for the given tool. If the tool has no
	 * such option, returns null.
	 * 
	 * @param tool
	 *            tool
	 * @return the option or null if none
	 */
	public static IOption getBigEndianOption(ITool tool) {
		return getOptionByTag(tool, "BIG_ENDIAN"); //$NON-NLS-1$
	}

	/**
	 * Returns the LITTLE_ENDIAN option for the given tool. If the tool has no
	 * such option, returns null.
	 * 
	 * @param tool
	 *            tool
	 * @return the option or null if none
	 */
	public static IOption getLittleEndianOption(ITool tool) {
		return getOptionByTag(tool, "LITTLE_ENDIAN"); //$NON-NLS-1$
	}

	/**
	 * Returns the ENDIAN option for the given tool. If the tool has no
	 * endianness option, returns null.
	 * 
	 * @param tool
	 *            tool
	 * @return the option or null if none
	 */
	public static IOption getEndianOption(ITool tool) {
		return getOptionByTag(tool, "ENDIAN"); //$NON-NLS-1$
	}

	/**
	 * Returns the option of the given tool that specifies the include paths.
	 * 
	 * @param tool
	 *            tool
	 * @return the option or null if none
	 */
	public static IOption getIncludePathOption(ITool tool) {
		return getOptionByTag(tool, "INCLUDE_PATH"); //$NON-NLS-1$
	}

	/**
	 * Returns the option of the given tool that sets the preprocessor mode of
	 * the compiler.
	 * 
	 * @return the preprocessor mode option, or null if none
	 */
	public static IOption getPreprocModeOption(ITool tool) {
		return getOptionByTag(tool, "PREPROC_MODE"); //$NON-NLS-1$
	}

	/**
	 * Returns the option of the given tool that sets the directory search mode.
	 * 
	 * @return the directory mode option, or null if none
	 */
	public static IOption getDirectoryModeOption(ITool tool) {
		return getOptionByTag(tool,
				"DIRECTORY_MODE"); //$NON-NLS-1$
	}

	/**
	 * Returns the option of the given tool that enables program level
	 * compilation.
	 * 
	 * @return the option or null if none
	 */
	public static IOption getProgramCompilationModeOption(ITool tool) {
		return getOptionByTag(tool,
				"PROGRAM_LEVEL_COMPILE"); //$NON-NLS-1$
	}

	/**
	 * Returns the DIAG_WARNING option of the given tool, or null if the tool has none.
	 */
	public static IOption getDiagWarningOption(ITool tool) {
		return getOptionByTag(tool,
				"DIAG_WARNING"); //$NON-NLS-1$
	}
	
	/**
	 * Returns the option of the given tool that specifies the debugging model.
	 * 
	 * @param tool
	 *            tool
	 * @return the option or null if none
	 */
	public static IOption getDebuggingModelOption(ITool tool) {
		return getOptionByTag(tool,
				"DEBUGGING_MODEL"); //$NON-NLS-1$
	}

	/**
	 * Returns the option of the given tool that specifies whether error
	 * numbers are displayed.
	 * 
	 * @param tool
	 *            tool
	 * @return the option or null if none
	 */
	public static IOption getDisplayErrorNumberOption(ITool tool) {
		return getOptionByTag(tool,
				"DISPLAY_ERROR_NUMBER"); //$NON-NLS-1$
	}

	/**
	 * Returns the option of the given tool that specifies the temporary
	 * directory.
	 * 
	 * @param tool
	 *            tool
	 * @return the option or null if none
	 */
	public static IOption getTempDirectoryOption(ITool tool) {
		return getOptionByTag(tool, "TEMP_DIRECTORY"); //$NON-NLS-1$
	}

	/**
	 * Returns the option of the given Compiler tool that specifies the object
	 * directory.
	 * 
	 * @param tool
	 *            tool
	 * @return the option or null if none
	 */
	public static IOption getObjDirectoryOption(ITool tool) {
		return getOptionByTag(tool, "OBJ_DIRECTORY"); //$NON-NLS-1$
	}

	/**
	 * Returns the option of the given Compiler tool that specifies the
	 * preprocessor file output directory.
	 * 
	 * @param tool
	 *            tool
	 * @return the option or null if none
	 */
	public static IOption getPpDirectoryOption(ITool tool) {
		return getOptionByTag(tool, "PP_DIRECTORY"); //$NON-NLS-1$
	}

	/**
	 * Returns the option of the given tool that specifies the extension for
	 * object files.
	 * 
	 * @param tool
	 *            tool
	 * @return the option or null if none
	 */
	public static IOption getObjExtensionOption(ITool tool) {
		IOption option = getOptionByTag(tool,
				"OBJ_EXTENSION"); //$NON-NLS-1$
		// Two tag spellings are accepted, and OBJ_EXTENSION is preferred when a tool defines both.
		if (option == null) {
			option = getOptionByTag(tool,
					"OBJECT_EXTENSION"); //$NON-NLS-1$
		}
		return option;
	}

	/**
	 * Returns the option of the given compiler tool that specifies the compiler
	 * command file.
	 * 
	 * @param tool
	 *            tool
	 * @return the option, or null
	 */
	public static IOption getCmdFileOption(ITool tool) {
		return getOptionByTag(tool, "CMD_FILE"); //$NON-NLS-1$
	}

	/**
	 * Returns the option that specifies the kind of the ABI to be generated.
	 * 
	 * @param compilerTool
	 *            compiler tool
	 * @return option or null if cannot be found
	 */
	public static IOption getAbiOption(ITool compilerTool) {
		return getOptionByTag(compilerTool, "ABI"); //$NON-NLS-1$
	}

	/**
	 * Returns the option that specifies the output file name for the linker
	 * 
	 * @param linkerTool
	 *            linker tool
	 * @return option or null if cannot be found
	 */
	public static IOption getOutputFileOption(ITool linkerTool) {
		return getOptionByTag(linkerTool, "OUTPUT_FILE"); //$NON-NLS-1$
	}

	/**
	 * Returns the option that specifies the map file name for the linker
	 * 
	 * @param tool
	 *            linker tool
	 * @return option or null if cannot be found
	 */
	public static IOption getMapFileOption(ITool tool) {
		return getOptionByTag(tool, "MAP_FILE"); //$NON-NLS-1$
	}

	/**
	 * Returns the option that specifies the XML Link Info file name for the
	 * linker.
	 * 
	 * @param linkerTool
	 *            the linker tool
	 * @return the option or null if cannot be found
	 */
	public static IOption getXMLLinkInfoOption(ITool linkerTool) {
		return getOptionByTag(linkerTool,
				"XML_LINK_INFO"); //$NON-NLS-1$
	}

	/**
	 * Returns the option that specifies the search path of the linker.
	 * 
	 * @param linkerTool
	 *            linker tool
	 * @return return null if cannot be found
	 */
	public static IOption getSearchPathOption(ITool linkerTool) {
		return getOptionByTag(linkerTool,
				"SEARCH_PATH"); //$NON-NLS-1$
	}

	/**
	 * Returns the option that specifies the libraries used by the linker
	 * 
	 * @param tool
	 *            the linker tool
	 * @return the option or null if none
	 */
	public static IOption getLibraryOption(ITool tool) {
		return getOptionByTag(tool, "LIBRARY"); //$NON-NLS-1$
	}
	
	/**
	 * Returns the option that specifies the variable initialization model
	 * 
	 * @param tool
	 *            the Linker or Compiler tool
	 * @return the option or null if none
	 */
	public static IOption getInitializationModelOption(ITool tool) {
		return getOptionByTag(tool, "INITIALIZATION_MODEL"); //$NON-NLS-1$
	}

	/**
	 * Returns the option that specifies to enable power advice
	 * 
	 * @param tool
	 *            the Linker or Compiler tool
	 * @return the option or null if none
	 */
	public static IOption getPowerAdviceOption(ITool tool) {
		return getOptionByTag(tool, "ADVICE__POWER"); //$NON-NLS-1$
	}
	
	/**
	 * Returns the option that specifies the diagnostics display behavior.
	 * 
	 * @param tool
	 *            the Linker or compiler tool
	 * @return the option or null if none
	 */
	public static IOption getDiagnosticWrapOption(ITool tool) {
		return getOptionByTag(tool,
				"DIAG_WRAP"); //$NON-NLS-1$
	}

	/**
	 * Returns the option that specifies to enable C++ exceptions or not.
	 * 
	 * @param tool
	 *            the Linker or compiler tool
	 * @return the option or null if none
	 */
	public static IOption getExceptionsOption(ITool tool) {
		return getOptionByTag(tool,
				"EXCEPTIONS"); //$NON-NLS-1$
	}

	/**
	 * Returns the option that specifies the scripts of the given tool.
	 * 
	 * @param tool
	 *            tool
	 * @return null if none
	 */
	public static IOption getScriptsOption(ITool tool) {
		return getOptionByTag(tool, "SCRIPTS"); //$NON-NLS-1$
	}

	/**
	 * Returns true if the given version can generate code in ELF format for
	 * the given device.
	 * 
	 * @param device the device
	 * @param codegenToolVersion code generation tools version
	 */
	public static boolean supportsElf(Device device, Version codegenToolVersion) {
		// The configured codegen version is first mapped to the build definition version that
		// defines the tools. If no such mapping exists, ELF support is reported as false rather
		// than guessed.
		Version toolDefinitionVersion = CodegenToolDiscoveryManager.INSTANCE
				.getBuildDefinitionVersion(device.getISAFamily(),
						codegenToolVersion);

		if (toolDefinitionVersion == null) {
			return false;
		}

		// The tool id is built from the family id and the build definition version, the same way
		// composeToolId lays it out, and is looked up among the extension tools, not in any
		// project.
		ITool compilerTool = ManagedBuildManager.getExtensionTool(composeToolId(
				device.getISAFamily().getId(), toolDefinitionVersion,
				TOOLTAG__COMPILER));

		if (compilerTool == null) {
			return false;
		}
		return supportsElf(device, compilerTool);
	}

	/**
	 * Checks if the given tool can generate elf output for the given device.
	 * 
	 * @param device the device
	 * @param compilerTool compiler tool
	 */
	public static boolean supportsElf(Device device, ITool compilerTool) {
		// A device whose default output format is ELF is enough by itself; the tool is consulted
		// only for other devices.
		if (device.getDefaultOutputFormat(false) == ICommonTypes.OutputFormat.ELF) {
			return true;
		}

		IOption abiOption = getAbiOption(compilerTool);
		if (abiOption == null) {
			return false;
		}

		String[] abiEnumLiterals = abiOption.getApplicableValues();
		if (abiEnumLiterals == null) {
			return false;
		}

		try {
			// if any of the values of the ABI option are *eabi then we
			// support ELF
			for (String literalName : abiEnumLiterals) {
				String literalId = abiOption.getEnumeratedId(literalName);
				if (literalId.endsWith("eabi")) { //$NON-NLS-1$
					return true;
				}
			}
		} catch (BuildException e) {
			return false;
		}

		return false;
	}

	/**
	 * Returns true if the given codegenToolVersion supports automatic
	 * selection of the run-time support library.
	 * 
	 * @param isaFamily ISA family
	 * @param codegenToolVersion code generation tools version
	 * @see #supportsAutoRts(ITool)
	 */
	public static boolean supportsAutoRts(ISAFamily isaFamily,
			Version codegenToolVersion) {
		// GNU toolchains are always reported as supporting automatic RTS selection, without any
		// tool lookup. Toolchain kinds other than GNU and TI always give false.
		if (codegenToolVersion.toolChain == ICommonTypes.ToolChain.GNU) {
			return true;
		}
		if (codegenToolVersion.toolChain == ICommonTypes.ToolChain.TI) {
			Version toolDefinitionVersion = CodegenToolDiscoveryManager.INSTANCE
					.getBuildDefinitionVersion(isaFamily, codegenToolVersion);
			if (toolDefinitionVersion == null) {
				return false;
			}
			ITool linkerTool = ManagedBuildManager.getExtensionTool(composeToolId(
					isaFamily.getId(), toolDefinitionVersion, TOOLTAG__LINKER));
			if (linkerTool == null) {
				return false;
			}
			return supportsAutoRts(linkerTool);
		}
		return false;
	}

	/**
	 * Returns true if the given linker tool supports automatic selection of the
	 * run-time support library, i.e. it has a DISABLE_AUTO_RTS option.
	 * 
	 * @param linkerTool
	 *            linker tool
	 */
	public static boolean supportsAutoRts(ITool linkerTool) {
		// Support is detected only by the presence of a DISABLE_AUTO_RTS option on the linker; the
		// value of that option is not read.
		if (getOptionByTag(linkerTool,
				"DISABLE_AUTO_RTS") != null) { //$NON-NLS-1$
			return true;
		}
		return false;
	}

	/**
	 * Composes the tool ID for the given parameters. Handles conversion
	 * of the version into string representation.
	 * 
	 * @param isaFamilyId
	 *            the family identifier
	 * @param buildDefinitionVersion
	 *            build definition version
	 * @param toolTag
	 *            the tool tag: {@link #TOOLTAG__COMPILER},
	 *            {@link #TOOLTAG__ASSEMBLER} or {@link #TOOLTAG__LINKER}
	 * @return the tool ID that can be queried using the Build Manager.
	 * @see #composeToolId(String, String)
	 */
	public static String composeToolId(String isaFamilyId,
			Version buildDefinitionVersion, String toolTag) {
		// The version suffix is appended directly to the family id, without a separator, and the
		// result fills the {0} slot of FMT__TOOL_ID. For family X and tag compilerID, the id is
		// "com.ti.ccstudio.buildDefinitions." + X + suffix + ".compilerID".
		return composeToolId(isaFamilyId
				+ composeVersionSuffix(buildDefinitionVersion), toolTag);
	}

	/**
	 * Composes the tool ID for the given parameters
	 * 
	 * @param toolChainType
	 *            the tool chain type formatted with version
	 * @param toolTag
	 *            the tool tag: {@link #TOOLTAG__COMPILER},
	 *            {@link #TOOLTAG__ASSEMBLER} or {@link #TOOLTAG__LINKER}
	 * @return the tool ID that can be queried using the Build Manager.
	 */
	public static String composeToolId(String toolChainType, String toolTag) {
		// The arguments go into the {0} and {1} slots as plain text. The pattern contains no quote
		// characters, so MessageFormat leaves everything else unchanged.
		return MessageFormat.format(FMT__TOOL_ID, toolChainType, toolTag);
	}

	/**
	 * Returns the path to the file holding the managed target configuration for
	 * the given project's device. The ccxml file returned by this method does
	 * not have to exist.
	 * <p>
	 * This method returns null if no device has been selected, or if the device
	 * is not a real device.
	 * </p>
	 * <p>
	 * The returned path is always relative to the given project
	 * </p>
	 * 
	 * @param project
	 *            project
	 * @param device
	 *            device, or null to use the project's device
	 * @return the managed CCXML file path or null.
	 * @see #getManagedTargetConfigurationFilePath(IProject, Device, boolean)
	 * @see #MANAGED_TARGET_CONFIG_FOLDERNAME
	 */
	public static IPath getManagedTargetConfigurationFilePath(IProject project,
			Device device) {
		return getManagedTargetConfigurationFilePath(project, device, false);
	}

	/**
	 * Returns the path to the file holding the managed target configuration for
	 * the given project's device. The ccxml file returned by this method does
	 * not have to exist.
	 * <p>
	 * This method returns null if no device has been selected, or if the device
	 * is not a real device.
	 * </p>
	 * <p>
	 * The returned path is always relative to the given project
	 * </p>
	 * 
	 * @param project
	 *            project
	 * @param device
	 *            device, or null to use the project's device
	 * @param createParentDirectory
	 *            if true this method will create the parent directory of the
	 *            managed target configuration file if it does not exist
	 * @return the managed CCXML file path or null.
	 * @see #MANAGED_TARGET_CONFIG_FOLDERNAME
	 */
	public static IPath getManagedTargetConfigurationFilePath(IProject project,
			Device device, boolean createParentDirectory) {
		if (device == null) {
			device = getDevice(project);
		}
		if (device == null || !device.isReal()) {
			return null;
		}

		// The cast is valid because non-real devices were rejected just above.
		SystemSetupWriter.SetupItem boardOrDevice = ((RealDevice) device)
				.getSetupItem();
		if (boardOrDevice == null) {
			return null;
		}

		String defaultFileName = DefaultSystemSetupGenerator
				.composeDefaultTargetConfigurationFileName(boardOrDevice);
		IPath defaultPath = Path.fromOSString(MANAGED_TARGET_CONFIG_FOLDERNAME)
				.append(defaultFileName);
		// The file in targetConfigs is preferred. A file with the same name at the project root is
		// accepted next, so projects keeping the file at the root still find it.
		if (project.getLocation().append(defaultPath).toFile().isFile()) {
			return defaultPath;
		}

		IPath legacyPath = Path.fromOSString(defaultFileName);
		if (project.getLocation().append(legacyPath).toFile().isFile()) {
			return legacyPath;
		}

		// If neither file exists, the targetConfigs path is returned anyway, so callers can create
		// the file there.
		if (createParentDirectory) {
			File parentFolder = project.getLocation().append(defaultPath)
					.toFile().getParentFile();
			// The readme is written only when the folder is newly created, so an existing folder,
			// or a readme the user edited, is never overwritten.
			if (!parentFolder.exists()) {
				parentFolder.mkdirs();

				// create a simple readme file in the folder
				File readmeFile = new File(parentFolder, "readme.txt"); //$NON-NLS-1$
				BufferedWriter w = null;
				try {
					w = new BufferedWriter(new FileWriter(readmeFile));
					w.write(NLS.bind(
							ProjectCoreMessages.targetConfigFolder_readmeContent,
							MANAGED_TARGET_CONFIG_FOLDERNAME));
				} catch (IOException iox) {
					// A failure to write the readme is only logged; the path is still returned
					// because the folder itself was created.
					ProjectCorePlugin.log(iox);
				} finally {
					if (w != null) {
						try {
							w.close();
						} catch (Exception exx) {
							// ignore
						}
					}
				}
			}
		}

		return defaultPath;
	}

	/**
	 * Returns the available connections for the given project
	 * 
	 * @param project
	 *            project
	 */
	public static SystemSetupWriter.SetupItem[] getAvailableConnections(
			IProject project) {
		// A device that is unknown or not real gives an empty array, never null.
		Device device = Device.getInstance(getDeviceId(project));
		if (device == null || !device.isReal()) {
			return new SystemSetupWriter.SetupItem[0];
		} else {
			RealDevice realDevice = (RealDevice) device;
			Set<SystemSetupWriter.SetupItem> connections = realDevice.getISA()
					.getSupportedConnections(realDevice.getSetupItem());

			return connections
					.toArray(new SystemSetupWriter.SetupItem[connections.size()]);
		}
	}

	/**
	 * Returns the connection used by the given project, or null if anything
	 * goes wrong.
	 * <p>
	 * The returned value is read from the current target configuration of the
	 * given project.
	 * </p>
	 * 
	 * @param project
	 *            project
	 * @return the connection used by the given project, or null.
	 * @see TargetConfigurationManager
	 */
	public static SystemSetupWriter.SetupItem getConnection(IProject project) {
		if (project == null) {
			return null;
		}

		IPath ccxmlFilePath = TargetConfigurationManager.INSTANCE
				.getActiveTargetConfiguration(project);
		// An empty path is treated like a missing one, so the file system is never asked about an
		// empty location.
		if (ccxmlFilePath == null || ccxmlFilePath.isEmpty()) {
			return null;
		}

		File ccxmlFile = ccxmlFilePath.toFile();
		if (!ccxmlFile.isFile()) {
			return null;
		}

		// read the ccxml file from disk and find out the currently set
		// connection
		FileInputStream is = null;
		try {
			is = new FileInputStream(ccxmlFile);
			SystemSetupEditor sse = new SystemSetupEditor();
			sse.setInstallDirectory(PathManager.INSTANCE
					.getSystemSetupDatabaseDir().toString());
			sse.setUserDirectory(PathManager.INSTANCE.getSystemSetupUserDir()
					.toString());
			// The absolute file path is passed along with the stream, so the editor can use it as
			// the location of the loaded file.
			sse.load(is, ccxmlFile.getAbsolutePath());

			return sse.getConnection();
		} catch (Exception x) {
			ProjectCorePlugin.log(x);
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					// ignore this
				}
			}
		}
	}

	/**
	 * Sets a new connection for the given project.
	 * 
	 * @param project
	 *            project
	 * @param connection
	 *            new connection to use
	 * @see #setConnection(IProject, SystemSetupWriter.SetupItem, Device, boolean)
	 */
	public static void setConnection(IProject project,
			SystemSetupWriter.SetupItem connection) {
		setConnection(project, connection,
				Device.getInstance(getDeviceId(project)), false);
	}

	/**
	 * Sets a new connection for the given project.
	 * <p>
	 * This method updates the connection in the ccxml file of the project. If
	 * the project is switched to automatic target configuration management
	 * and its managed ccxml file does not exist, a new one supporting the
	 * requested connection is created.
	 * </p>
	 * 
	 * @param project
	 *            project
	 * @param connection
	 *            new connection to use
	 * @param device
	 *            device to use
	 * @param switchToAutomaticTargetConfigurationManagement
	 *            if true, project will be set to automatic target configuration
	 *            management
	 * @see #setConnection(IProject, SystemSetupWriter.SetupItem)
	 * @see #getManagedTargetConfigurationFilePath(IProject, Device)
	 */
	public static void setConnection(IProject project,
			SystemSetupWriter.SetupItem connection, Device device,
			boolean switchToAutomaticTargetConfigurationManagement) {
		if (project == null || connection == null || device == null
				|| !device.isReal()) {
			return;
		}

		OutputTypeReference ot = CTIProjectCoreUtils.getOutputType(project);
		// Connections are kept only for executable projects, including its subtypes; other output
		// types are left unchanged.
		if (ot == null || !ot.isSubTypeOf(OutputType.EXECUTABLE)) {
			// only executable projects have connections
			return;
		}

		// if there is no active target configuration, switch to automatic
		// target configuration management
		IPath ccxmlFilePath = TargetConfigurationManager.INSTANCE
				.getActiveTargetConfiguration(project);
		// Without an active target configuration there is no file to update, so automatic
		// management is forced.
		if (ccxmlFilePath == null || ccxmlFilePath.isEmpty()) {
			switchToAutomaticTargetConfigurationManagement = true;
		}

		// A project that is not in manual mode is already automatic, so the managed file is always
		// the one updated, whatever the caller asked for.
		if (!CCSProjectSettings.isTargetConfigurationManual(project)) {
			switchToAutomaticTargetConfigurationManagement = true;
		}

		if (switchToAutomaticTargetConfigurationManagement) {
			// The parent folder is created here, which the update or create steps below need in
			// order to write the file.
			ccxmlFilePath = getManagedTargetConfigurationFilePath(project,
					device, true);
			// The connection is stored in the project settings before the file is touched, so the
			// setting is kept even if the file update below fails or returns early.
			CCSProjectSettings.setConnection(project, connection, true);
		}
		if (ccxmlFilePath == null || ccxmlFilePath.isEmpty()) {
			return;
		}

		IFile ccxmlResource = project.getFile(ccxmlFilePath);
		// A read-only file is offered to the workspace for editing, with a prompt to the user. If
		// that is refused, nothing is written and the active configuration is not changed.
		if (ccxmlResource != null && ccxmlResource.exists()
				&& ccxmlResource.isReadOnly()) {
			// this file is marked as read-only so we need to make it
			// writeable
			IStatus s = ResourcesPlugin.getWorkspace().validateEdit(
					new IFile[] { ccxmlResource },
					IWorkspace.VALIDATE_PROMPT);
			if (!s.isOK()) {
				return;
			}
		}

		File ccxmlFile = null;
		// The active configuration may be an absolute path, while the managed one is
		// project-relative.
		if (ccxmlFilePath.isAbsolute()) {
			ccxmlFile = ccxmlFilePath.toFile();
		} else {
			ccxmlFile = project.getLocation().append(ccxmlFilePath).toFile();
		}

		// update the connection information in the ccxml file for this project
		if (ccxmlFile.isFile()) {
			FileInputStream is = null;
			FileOutputStream os = null;
			try {
				is = new FileInputStream(ccxmlFile);
				SystemSetupEditor sse = new SystemSetupEditor();
				sse.setInstallDirectory(PathManager.INSTANCE
						.getSystemSetupDatabaseDir().toString());
				sse.setUserDirectory(PathManager.INSTANCE
						.getSystemSetupUserDir().toString());
				sse.load(is, ccxmlFile.getAbsolutePath());
				// Only the connection is replaced; everything else loaded from the file is written
				// back as the editor produces it.
				sse.setConnection(connection);
				// The input stream is closed before the output stream truncates the same file.
				// Closing it again in finally has no effect.
				is.close();
				os = new FileOutputStream(ccxmlFile);
				os.write(sse.getXmlText().getBytes());
				os.flush();
			} catch (Exception x) {
				ProjectCorePlugin.log(x);
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						// ignore this
					}
				}
				if (os != null) {
					try {
						os.close();
					} catch (IOException e) {
						// ignore this
					}
				}
			}
		} else {
			// In manual mode a missing file is left missing; a new file is created only for the
			// managed configuration.
			if (switchToAutomaticTargetConfigurationManagement) {
				// create a new managed configuration
				SystemSetupWriter.SetupItem boardOrDevice = ((RealDevice) device)
						.getSetupItem();
				if (boardOrDevice == null) {
					return;
				}
				TargetConfigurationManager.INSTANCE.createNewConfiguration(
						project, ccxmlFilePath, connection, boardOrDevice);
			}
		}

		// The path is recorded as the active configuration even when writing the file failed and
		// was only logged.
		if (switchToAutomaticTargetConfigurationManagement) {
			TargetConfigurationManager.INSTANCE
					.setActiveTargetConfigurationProperty(project,
							ccxmlFilePath.toString());
		}
	}

	/**
	 * Creates the project attributes for the given device and tool
	 * parameters.
	 * 
	 * @throws IllegalArgumentException
	 *             if no matching device can be found
	 */
	public static ProjectAttributes createProjectAttributes(String boardId,
			String deviceId, String cpuISA, String toolChain, String endianness,
			String outputFormat, String compilerFlags)
					throws IllegalArgumentException {
		Device device = Device.getInstance(deviceId);
		if (device == null) {
			if (cpuISA == null) {
				// search all ISAs for a matching device
				for (ISA baseISA : ISA.getInstances()) {
					for (ISA isa : baseISA.getSelfAndSubISAs()) {
						// For each ISA and its sub-ISAs, "isa.device" is tried first and then
						// "isa.device.board" when a board is given. The first match anywhere ends
						// both loops, so the order of ISA.getInstances() decides between ambiguous
						// ids.
						device = Device.getInstance(isa.getId() + '.'
								+ deviceId);
						if (device == null && boardId != null) {
							device = Device.getInstance(isa.getId() + '.'
									+ deviceId + '.' + boardId);
						}
						if (device != null) {
							break;
						}
					}
					if (device != null) {
						break;
					}
				}
			} else {
				// With an ISA given, only that ISA is tried, with the same device-then-board order
				// and no search of sub-ISAs.
				device = Device.getInstance(cpuISA + '.' + deviceId);
				if (device == null && boardId != null) {
					device = Device.getInstance(cpuISA + '.' + deviceId + '.'
							+ boardId);
				}
			}
		}
		// Every lookup failing is reported as an exception, never as a null result.
		if (device == null) {
			throw new IllegalArgumentException(
					MessageFormat
							.format("Unknown device parameters: boardId={0}, deviceId={1}, cpuISA={2}", //$NON-NLS-1$
									boardId, deviceId, cpuISA));
		}

		Version toolVersion = null;
		if (toolChain != null) {
			ICommonTypes.ToolChain tc = ICommonTypes.ToolChain
					.fromString(toolChain);
			if (tc != null) {
				// The version carries only the toolchain kind, with the numbers 0.0. An
				// unrecognised toolchain string leaves the version null.
				toolVersion = Version.parse(tc.toString() + "_0.0"); //$NON-NLS-1$
			}
		}

		ProjectAttributes projectAttributes = ProjectAttributes
				.createFrom(CTIInitializerCommand.createArguments(
						OutputType.DEFAULT.createReference(), device
								.getISAFamily().toCommonType(), device
								.toCommonType(), device.getId(), device
								.isReal() ? ((RealDevice) device)
								.getPartNumber() : null, Boolean.valueOf(device
								.isReal()), endianness != null ? ICommonTypes.Endianness
								.fromString(endianness) : null, toolVersion,
						outputFormat != null ? ICommonTypes.OutputFormat
								.fromString(outputFormat) : null));

		if (device.isReal()) {
			Map<String, String> deviceProperties = ((RealDevice) device)
					.getRealDeviceProperties();

			if (compilerFlags != null) {
				// The map is copied before CompilerBuildOptions is added, so the map returned by
				// getRealDeviceProperties is not changed. The copy keeps the original key order.
				deviceProperties = new LinkedHashMap<String, String>(
						deviceProperties);
				deviceProperties.put("CompilerBuildOptions", compilerFlags); //$NON-NLS-1$
			}

			// putAll overwrites any attribute entries with the same key.
			projectAttributes.deviceProperties.putAll(deviceProperties);
		}

		return projectAttributes;
	}

	/**
	 * Turns off the code analysis (in the editor and on build) for the given
	 * CCS project.
	 * 
	 * @param project
	 *            project
	 */
	public static void disableCodan(IProject project) {
		if (!isCCSProject(project)) {
			return;
		}

		try {
			IEclipsePreferences codanPreferences = new ProjectScope(project)
					.getNode("org.eclipse.cdt.codan.core"); //$NON-NLS-1$
			codanPreferences.putBoolean("inEditor", false); //$NON-NLS-1$
			codanPreferences.putBoolean("onBuild", false); //$NON-NLS-1$
			// flush stores the two settings in the project preferences; without it they would stay
			// in memory only.
			codanPreferences.flush();
		} catch (BackingStoreException x) {
			ProjectCorePlugin.log(x);
		}
	}

	/**
	 * Converts the given IAdaptable object to an IResource by trying several
	 * adapter types in turn.
	 * 
	 * @param adaptable
	 *            to be converted
	 * 
	 * @return IResource that was converted from the IAdaptable object, or null.
	 */
	public static IResource adaptToIResource(IAdaptable adaptable) {
		if (adaptable == null) {
			return null;
		}

		// Adapters are tried from the most general to the most specific: resource, project, file,
		// C project, C element, marker, resource mapping and task list. The first non-null result
		// wins.
		IResource resource = adaptable.getAdapter(IResource.class);

		if (resource == null) {
			resource = adaptable.getAdapter(IProject.class);
		}
		if (resource == null) {
			resource = adaptable.getAdapter(IFile.class);
		}
		if (resource == null) {
			ICProject cp = adaptable.getAdapter(ICProject.class);
			if (cp != null) {
				resource = cp.getProject();
			}
		}
		if (resource == null) {
			ICElement ce = adaptable.getAdapter(ICElement.class);
			if (ce != null) {
				ICProject cp = ce.getCProject();
				if (cp != null) {
					resource = cp.getProject();
				}
			}
		}
		if (resource == null) {
			IMarker m = adaptable.getAdapter(IMarker.class);
			if (m != null) {
				resource = m.getResource();
			}
		}
		if (resource == null) {
			ResourceMapping rm = adaptable
					.getAdapter(ResourceMapping.class);
			if (rm != null) {
				if (rm.getProjects().length > 0) {
					// Only the first project of a mapping is used, even when the mapping spans
					// several projects.
					resource = rm.getProjects()[0];
				}
			}
		}
		if (resource == null) {
			ITaskListResourceAdapter tl = adaptable
					.getAdapter(ITaskListResourceAdapter.class);
			if (tl != null) {
				resource = tl.getAffectedResource(adaptable);
			}
		}
		return resource;
	}

	/**
	 * Composes the properties page id for the given option category.
	 * 
	 * @param category
	 *            the option category
	 * @return the properties page id. For the given category returns the
	 *         substring after the last . character.
	 */
	public static String optionCategoryPropertiesPageNodeComposeId(
			IOptionCategory category) {
		String id = category.getId();
		// lastIndexOf returns -1 when the id has no dot, so the whole id is returned in that case.
		// For "a.b.c" the result is "c".
		return id.substring(id.lastIndexOf('.') + 1);
	}

}
