package com.ti.common.project.core.util;

import com.ti.common.core.ICommonTypes;
import com.ti.common.project.core.OutputTypeReference;
import com.ti.common.project.core.Version;
import com.ti.common.project.core.internal.CommonProjectCorePlugin;
import com.ti.common.project.core.internal.events.ProjectStateMonitor;
import com.ti.common.project.core.internal.legacy.MacroContainingPath;
import com.ti.common.project.core.internal.settings.AConfigurationSettings;
import com.ti.common.project.core.internal.tools.IToolChainPropertyProvider;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.core.settings.model.ICSourceEntry;
import org.eclipse.cdt.core.settings.model.util.CDataUtil;
import org.eclipse.cdt.make.core.MakeProjectNature;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IBuildObject;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IResourceConfiguration;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.core.ManagedCProjectNature;
import org.eclipse.cdt.managedbuilder.internal.macros.FileContextData;
import org.eclipse.cdt.managedbuilder.macros.BuildMacroException;
import org.eclipse.cdt.managedbuilder.macros.IBuildMacroProvider;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.URIUtil;

public class CTIProjectCoreUtils {

	private static final String		EMPTY_STRING	= ""; //$NON-NLS-1$

	private static final String		SPACE			= " "; //$NON-NLS-1$

	private static final String		QUOTE			= "\""; //$NON-NLS-1$

	private static final String		SLASH			= "/"; //$NON-NLS-1$

	private static final String		UNDERSCORE		= "_"; //$NON-NLS-1$

	private static final String		FMT__MACRO_REF	= "$'{'{0}'}'"; //$NON-NLS-1$

	public static boolean isCProject(IProject project) {
		try {
			// Any CoreException, for example a closed or missing project, is reported as not
			// having the nature.
			return project.hasNature("org.eclipse.cdt.core.cnature"); //$NON-NLS-1$
		}
		catch (CoreException cx) {
			return false;
		}
	}

	public static boolean isManagedBuildProject(IProject project) {
		try {
			return project.hasNature(ManagedCProjectNature.MNG_NATURE_ID);
		}
		catch (CoreException cx) {
			return false;
		}
	}

	public static boolean isStandardBuildProject(IProject project) {
		try {
			return project.hasNature(MakeProjectNature.NATURE_ID);
		}
		catch (CoreException cx) {
			return false;
		}
	}

	public static IManagedBuildInfo getBuildInfo(IProject project) {
		return getBuildInfo(project, true);
	}

	public static IManagedBuildInfo getBuildInfo(IProject project, boolean forceLoad) {
		if (project == null) {
			return null;
		}
		if (!isManagedBuildProject(project)) {
			return null;
		}
		// Returns null for null or non-managed projects before CDT is asked. forceLoad lets CDT
		// load the info if it is not loaded yet.
		return ManagedBuildManager.getBuildInfo(project, forceLoad);
	}

	/**
	 * @param project
	 * @return the build directory for the project
	 */
	public static IPath getBuildDirectory(IProject project) {
		IConfiguration configuration = getActiveBuildConfiguration(project);
		if (configuration == null) {
			return null;
		}
		return getBuildDirectory(configuration);
	}

	/**
	 * @param configuration
	 * @return the build directory for the specified configuration
	 */
	public static IPath getBuildDirectory(IConfiguration configuration) {
		IProject project = configuration.getOwner().getProject();
		// The build directory is the project location plus the configuration name, for example
		// "<project>/Debug".
		return project.getLocation().append(configuration.getName());
	}

	/**
	 * @return the path of the project's build artifact
	 */
	public static IPath getBuildArtifactLocation(IProject project) {
		IConfiguration configuration = getActiveBuildConfiguration(project);
		if (configuration == null) {
			return Path.EMPTY;
		}
		return getBuildArtifactLocation(configuration);
	}

	/**
	 * @param configuration
	 * @return the path of the specified configuration's build artifact
	 */
	public static IPath getBuildArtifactLocation(IConfiguration configuration) {
		String artifactName = configuration.getArtifactName();
		String artifactExtension = configuration.getArtifactExtension();
		if (artifactExtension != null) {
			artifactExtension = artifactExtension.trim();
			if (artifactExtension.length() != 0) {
				// A blank extension is dropped, so no trailing dot is added. Example: "app" with
				// "out" becomes "app.out".
				artifactName += '.' + artifactExtension;
			}
		}
		// Macros are expanded before the path is built. An expansion failure gives null, and this
		// method then returns Path.EMPTY.
		artifactName = CTIProjectCoreUtils.unquote(CTIProjectCoreUtils.expandMacros(artifactName, configuration));
		if (artifactName == null) {
			return Path.EMPTY;
		}
		IPath artifactPath = Path.fromOSString(artifactName);
		if (!artifactPath.isAbsolute()) {
			IPath projectLocation = configuration.getOwner().getProject().getLocation();
			if (projectLocation == null) {
				return Path.EMPTY;
			}
			// Relative artifact names resolve inside the configuration's build directory, the same
			// as getBuildDirectory.
			artifactPath = projectLocation.append(configuration.getName()).append(artifactPath);
		}
		return artifactPath;
	}

	public static IManagedProject getManagedProject(IProject project) {
		IManagedBuildInfo buildInfo = getBuildInfo(project);
		if (buildInfo == null) {
			return null;
		}
		return buildInfo.getManagedProject();
	}

	/**
	 * A buildable file does <em>not</em> have to be a compileable source file.
	 * The presence of a build step is not a factor.
	 * 
	 * @param file
	 * @return <code>true</code> when the active configuration builds the file's type and the file is buildable
	 */
	public static boolean isBuildableFile(IFile file) {
		IManagedBuildInfo buildInfo = getBuildInfo(file.getProject());
		if (buildInfo == null) {
			return false;
		}
		// The default configuration is what this class treats as the active one.
		IConfiguration configuration = buildInfo.getDefaultConfiguration();
		if (configuration == null) {
			return false;
		}
		if (!configuration.buildsFileType(file.getFileExtension())) {
			return false;
		}
		return isBuildableResource(file, buildInfo);
	}

	/**
	 * @param file
	 * @return <code>true</code> when a compiler tool of the active configuration builds the file's type and the file
	 *         is buildable
	 */
	public static boolean isCompileableSourceFile(IFile file) {
		IManagedBuildInfo buildInfo = getBuildInfo(file.getProject());
		if (buildInfo == null) {
			return false;
		}
		IConfiguration configuration = buildInfo.getDefaultConfiguration();
		if (configuration == null) {
			return false;
		}
		ITool[] compilerTools = CTIProjectCoreUtils.getCompilerTools(configuration.getToolChain());
		if (compilerTools == null) {
			return false;
		}
		for (ITool compilerTool : compilerTools) {
			if (compilerTool.buildsFileType(file.getFileExtension())) {
				return isBuildableResource(file, buildInfo);
			}
		}
		return false;
	}

	/**
	 * @param resource
	 * @return true when the specified resource is <em>derived</em> from build products.
	 */
	public static boolean isGeneratedResource(IResource resource) {
		IManagedBuildInfo buildInfo = CTIProjectCoreUtils.getBuildInfo(resource.getProject());
		if (buildInfo == null) {
			return false;
		}
		return isGeneratedResource(resource, buildInfo);
	}

	/**
	 * @param resource
	 * @param buildInfo
	 * @return true when the specified resource is <em>derived</em> from build products.
	 */
	public static boolean isGeneratedResource(IResource resource, IManagedBuildInfo buildInfo) {
		IPath path = resource.getProjectRelativePath();
		String[] configNames = buildInfo.getConfigurationNames();
		if (configNames == null) {
			return false;
		}
		for (String configName : configNames) {
			IPath root = new Path(configName);
			// A resource counts as generated when its project-relative path lies under a folder
			// named like any configuration, in any configuration, not only the active one.
			if (root.isPrefixOf(path)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @param resource
	 * @return <code>true</code> to indicate that the specified resource is buildable
	 */
	public static boolean isBuildableResource(IResource resource) {
		IManagedBuildInfo buildInfo = getBuildInfo(resource.getProject());
		if (buildInfo == null) {
			return false;
		}
		return isBuildableResource(resource, buildInfo);
	}

	/**
	 * @param resource
	 * @param buildInfo
	 * @return <code>true</code> to indicate that the specified resource is buildable
	 */
	public static boolean isBuildableResource(IResource resource, IManagedBuildInfo buildInfo) {
		return !isGeneratedResource(resource, buildInfo);
	}

	/**
	 * @param resource
	 * @return <code>true</code> to indicate that the specified resource is excluded from build
	 */
	public static boolean isExcludedFromBuild(IResource resource) {
		IConfiguration configuration = CTIProjectCoreUtils.getActiveBuildConfiguration(resource.getProject());
		if (configuration == null) {
			return false;
		}
		return CTIProjectCoreUtils.isExcludedFromBuild(resource, configuration);
	}

	/**
	 * @param resource
	 * @param configuration
	 * @return <code>true</code> when the resource lies in a hidden folder, in a folder containing an
	 *         <b>.exclude</b> marker, or is excluded by the configuration's source entries
	 */
	public static boolean isExcludedFromBuild(IResource resource, IConfiguration configuration) {
		IContainer parent = (resource instanceof IContainer) ? (IContainer) resource : resource.getParent();
		// Walks from the resource, or its parent for files, up to the project. The project folder
		// itself is never checked for a dot name or a .exclude marker.
		while (parent.getType() != IContainer.PROJECT) {
			if (parent.getName().startsWith(".")) { //$NON-NLS-1$
				return true;
			}
			if (parent.findMember(".exclude") != null) { //$NON-NLS-1$
				return true;
			}
			parent = parent.getParent();
		}
		// Only reached when no ancestor folder excluded the resource. The configuration's source
		// entries then decide.
		return CDataUtil.isExcluded(resource.getProjectRelativePath(), configuration.getSourceEntries());
	}

	/**
	 * @param project
	 * @return the currently active build configuration or <b>null</b> if none can be found
	 */
	public static IConfiguration getActiveBuildConfiguration(IProject project) {
		IManagedBuildInfo buildInfo = getBuildInfo(project);
		if (buildInfo == null) {
			return null;
		}
		return buildInfo.getDefaultConfiguration();
	}

	/**
	 * @param project
	 * @return the specified project's configurations, an empty array if none can be found or <b>null</b> if the
	 *         specified project is <b>null</b> or not an MBS project.
	 */
	public static IConfiguration[] getBuildConfigurations(IProject project) {
		IManagedProject mProject = getManagedProject(project);
		if (mProject == null) {
			return null;
		}
		return mProject.getConfigurations();
	}

	/**
	 * @param name
	 *            of the build configuration to be understood
	 * @param project
	 *            that owns the configuration
	 * @return the understood {@link IConfiguration} or <b>null</b> if the given project has no {@link IConfiguration}
	 *         of the understood name.
	 */
	public static IConfiguration findBuildConfigurationByName(String name, IProject project) {
		IManagedProject mProject = getManagedProject(project);
		if (mProject == null) {
			return null;
		}
		for (IConfiguration configuration : mProject.getConfigurations()) {
			if (configuration.getName().equals(name)) {
				return configuration;
			}
		}
		return null;
	}

	public static IConfiguration getConfiguration(ITool tool) {
		IBuildObject buildObject = tool.getParent();
		if (buildObject instanceof IToolChain) {
			return ((IToolChain) buildObject).getParent();
		}
		if (buildObject instanceof IResourceConfiguration) {
			return ((IResourceConfiguration) buildObject).getParent();
		}
		return null;
	}

	/**
	 * @param project
	 * @return a {@link IToolChainPropertyProvider}
	 */
	public static IToolChainPropertyProvider getToolChainPropertyProvider(IProject project) {
		IConfiguration configuration = getActiveBuildConfiguration(project);
		if (configuration == null) {
			return null;
		}
		return getToolChainPropertyProvider(configuration);
	}

	/**
	 * @param configuration
	 * @return a {@link IToolChainPropertyProvider}
	 */
	public static IToolChainPropertyProvider getToolChainPropertyProvider(IConfiguration configuration) {
		return getToolChainPropertyProvider(configuration.getToolChain());
	}

	/**
	 * @param toolChain
	 * @return a {@link IToolChainPropertyProvider}
	 */
	public static IToolChainPropertyProvider getToolChainPropertyProvider(IToolChain toolChain) {
		return CommonProjectCorePlugin.getDefault().getToolChainPropertyProvider(toolChain);
	}

	/**
	 * @param toolChain
	 * @return the set of currently supported tool base ids for the specified tool chain
	 */
	public static Set<String> getSupportedToolBaseIds(IToolChain toolChain) {
		return getToolChainPropertyProvider(toolChain).getSupportedToolTypes();
	}

	/**
	 * @param toolChain
	 * @param baseId
	 *            of the tools to return
	 * @return the tools of the specified tool chain with the given base id
	 */
	public static ITool[] getToolsByBaseId(IToolChain toolChain, String baseId) {
		return getToolChainPropertyProvider(toolChain).getToolsByType(baseId);
	}

	/**
	 * @param toolChain
	 * @return the compiler tools for the specified tool chain
	 */
	public static ITool[] getCompilerTools(IToolChain toolChain) {
		return getToolChainPropertyProvider(toolChain).getCompilerTools();
	}

	public static ITool getCompilerTool(IToolChain toolChain) {
		ITool[] tools = getCompilerTools(toolChain);
		if (tools == null || tools.length == 0) {
			return null;
		}
		// Only the first compiler tool is returned when the tool chain has several.
		return tools[0];
	}

	/**
	 * @param toolChain
	 * @return the linker tool for the specified tool chain
	 */
	public static ITool getLinkerTool(IToolChain toolChain) {
		return getToolChainPropertyProvider(toolChain).getLinkerTool();
	}

	/**
	 * @param toolChain
	 * @return the archiver tool for the specified tool chain
	 */
	public static ITool getArchiverTool(IToolChain toolChain) {
		return getToolChainPropertyProvider(toolChain).getArchiverTool();
	}

	/**
	 * @param tools
	 *            to filter
	 * @param superClassId
	 * @return the first tool in the given array that has <var>superClassId</var> in its superclass hierarchy
	 */
	public static ITool getFirstToolBySuperClassId(ITool[] tools, String superClassId) {
		if (superClassId == null) {
			return null;
		}
		for (ITool tool : tools) {
			ITool sc = tool;
			while (sc != null) {
				// Checks the tool itself and then each ancestor, returning the tool from the
				// array, not the matching ancestor.
				if (superClassId.equals(sc.getId())) {
					return tool;
				}
				sc = sc.getSuperClass();
			}
		}
		return null;
	}

	/**
	 * @param configuration
	 * @param optionId
	 * @return an {@link Object} array comprising tool and option that match the specified parameters or null, if the
	 *         configuration does not have an option matching the specified option id
	 */
	public static Object[] getOption(IConfiguration configuration, String optionId) {
		for (ITool tool : configuration.getToolChain().getTools()) {
			IOption option = getOptionById(tool, optionId);
			if (option != null) {
				return new Object[] { tool, option };
			}
		}
		return null;
	}

	/**
	 * @param configuration
	 * @param optionId
	 * @return an {@link Object} array comprising tool and option that match the specified parameters or null, if the
	 *         configuration does not have an option matching the specified option id
	 */
	public static Object[] getOption(IResourceConfiguration configuration, String optionId) {
		for (ITool tool : configuration.getTools()) {
			IOption option = getOptionById(tool, optionId);
			if (option != null) {
				return new Object[] { tool, option };
			}
		}
		return null;
	}

	/**
	 * @param tool
	 * @param optionTag
	 * @return the option with the specified tag in the given tool or null, if there is no matching option
	 */
	public static IOption getOptionByTag(ITool tool, String optionTag) {
		ITool superClass = tool;
		while (superClass != null) {
			// The id is composed from each level of the tool's super class chain. The lookup
			// itself always runs on the original tool, so options inherited from any ancestor id
			// format can be found.
			String optionId = composeOptionId(superClass, optionTag);
			IOption option = getOptionById(tool, optionId);
			if (option != null) {
				return option;
			}
			superClass = superClass.getSuperClass();
		}
		return null;
	}

	/**
	 * @param tool
	 * @param optionId
	 * @return the appropriate option in the given tool or null, if there is no matching option
	 */
	public static IOption getOptionById(ITool tool, String optionId) {
		if (optionId == null) {
			return null;
		}
		// Ids containing wild cards are matched against the super class chain of every option
		if (optionId.contains("*")) { //$NON-NLS-1$
			optionId = convertIntoRegex(optionId);
			for (IOption targetOption : tool.getOptions()) {
				IOption option = targetOption;
				do {
					// The whole id must match, because String#matches anchors the pattern. Each
					// option is tested along its super class chain, but the option held by the
					// tool is what gets returned.
					if (option.getId().matches(optionId)) {
						// The first option whose chain matches ends the search, even when it is
						// invalid. Later options that might also match are never tried.
						return targetOption.isValid() ? targetOption : null;
					}
					option = option.getSuperClass();
				}
				while (option != null);
			}
			return null;
		}
		// Without wild cards, the id is resolved by CDT's super class lookup on the tool.
		return tool.getOptionBySuperClassId(optionId);
	}

	/**
	 * @param optionAlias
	 * @param project
	 * @return the {@link IOption} whose {@link IOption#getSuperClass() super class id} matches the understood alias
	 *         constructed for the specified project or <b>null</b> if no such {@link IOption} exists. Note that the
	 *         alias is understood only for the active {@link IConfiguration}.
	 */
	public static IOption findOptionByAlias(String optionAlias, IProject project) {
		IConfiguration configuration = getActiveBuildConfiguration(project);
		if (configuration == null) {
			return null;
		}
		for (ITool tool : configuration.getToolChain().getTools()) {
			IOption option = findOptionByAlias(optionAlias, tool);
			if (option != null) {
				return option;
			}
		}
		return null;
	}

	/**
	 * @param optionAlias
	 * @param tool
	 *            the tool that makes use of the alias
	 * @return the {@link IOption} whose {@link IOption#getSuperClass() super class id} matches the understood alias
	 *         constructed for the specified project or <b>null</b> if no such {@link IOption} exists.
	 */
	public static IOption findOptionByAlias(String optionAlias, ITool tool) {
		if (optionAlias == null) {
			return null;
		}
		String tag = getOptionTag(optionAlias, tool);
		if (tag == null) {
			// A tag registered under the "!"-prefixed alias is accepted when the plain alias has
			// no tag.
			tag = getOptionTag("!" + optionAlias, tool); //$NON-NLS-1$
			if (tag == null) {
				return null;
			}
		}
		IOption option = getOptionByTag(tool, tag);
		if (option != null) {
			return option;
		}
		// Fall back to the part of the tag before the first dot.
		int dotIndex = tag.indexOf('.');
		if (dotIndex != -1) {
			tag = tag.substring(0, dotIndex);
			option = getOptionByTag(tool, tag);
			if (option != null) {
				return option;
			}
		}
		return null;
	}

	public static String getOptionTag(String optionAlias, ITool tool) {
		// The alias is resolved relative to the tool that defines the options.
		// getOptionDefiningSuperClass returns null for a tool without options, and no tag is then
		// found.
		ITool definingTool = getOptionDefiningSuperClass(tool);
		if (definingTool == null) {
			return null;
		}
		return CommonProjectCorePlugin.getDefault().getOptionTag(definingTool.getId(), optionAlias);
	}

	/**
	 * @param compilerTool
	 * @return the "include path" option contributed by the given tool
	 */
	public static IOption getCompilerIncludePathOption(ITool compilerTool) {
		if (compilerTool == null) {
			return null;
		}
		return getToolChainPropertyProvider(getConfiguration(compilerTool).getToolChain()).getCompilerIncludePathOption(compilerTool);
	}

	/**
	 * @param compilerTool
	 * @return the "compiler options file" (<b>.opt</b>) option contributed by the given tool
	 */
	public static IOption getCompilerOptionsFileOption(ITool compilerTool) {
		if (compilerTool == null) {
			return null;
		}
		return getToolChainPropertyProvider(getConfiguration(compilerTool).getToolChain()).getCompilerOptionsFileOption(compilerTool);
	}

	/**
	 * @param linkerTool
	 * @return the "library search path" option contributed by the given tool
	 */
	public static IOption getLinkerSearchPathOption(ITool linkerTool) {
		if (linkerTool == null) {
			return null;
		}
		return getToolChainPropertyProvider(getConfiguration(linkerTool).getToolChain()).getLinkerSearchPathOption(linkerTool);
	}

	/**
	 * @param linkerTool
	 * @return the "library import libraries" option contributed by the given tool
	 */
	public static IOption getLinkerLibraryOption(ITool linkerTool) {
		if (linkerTool == null) {
			return null;
		}
		return getToolChainPropertyProvider(getConfiguration(linkerTool).getToolChain()).getLinkerLibraryOption(linkerTool);
	}

	public static IOption setBuildOption(IConfiguration configuration, String optionId, Object value) {
		Object[] option = CTIProjectCoreUtils.getOption(configuration, optionId);
		if (option == null) {
			return null;
		}
		try {
			return CTIProjectCoreUtils.setBuildOption((ITool) option[0], (IOption) option[1], value);
		}
		catch (BuildException bx) {
			throw new IllegalStateException(bx);
		}
	}

	public static IOption setBuildOption(IResourceConfiguration configuration, String optionId, Object value) {
		Object[] option = CTIProjectCoreUtils.getOption(configuration, optionId);
		if (option == null) {
			return null;
		}
		try {
			return CTIProjectCoreUtils.setBuildOption((ITool) option[0], (IOption) option[1], value);
		}
		catch (BuildException bx) {
			throw new IllegalStateException(bx);
		}
	}

	public static IOption setBuildOption(ITool tool, IOption option, Object value) throws BuildException {
		return setBuildOption(tool, option, value, true);
	}

	/**
	 * @param tool
	 * @param option
	 * @param value
	 * @param append
	 *            applies only to operations on String lists. If <var>append</var> is <code>true</code>, the value
	 *            is added to the end of the list - kept in its position if it already exists. Otherwise the value is
	 *            placed at the beginning of the list. <br />
	 *            An unset request <b>always</b> removes any preexisting value from the list. If an unset request is
	 *            issued, this parameter is ignored.
	 * @return the newly adjusted option, may be equal to the given one.
	 * @throws BuildException
	 */
	@SuppressWarnings("unchecked")
	public static IOption setBuildOption(ITool tool, IOption option, Object value, boolean append) throws BuildException {
		if (option == null) {
			return null;
		}
		int type = option.getValueType();
		int basicType = option.getBasicValueType();
		// This id is used only in error messages, so they name the root option rather than the
		// tool-local copy.
		String baseOptionId = getRootSuperClass(option).getId();

		if (value instanceof Boolean) {
			if (type != IOption.BOOLEAN) {
				throw new BuildException(MessageFormat.format("Unexpected value type for option ''{0}'': {1}", baseOptionId, "boolean" //$NON-NLS-1$ //$NON-NLS-2$
				));
			}
			return setBuildOption(tool, option, ((Boolean) value).booleanValue());
		}

		// Collections are converted to String[] so all list values take the same array overload.
		// Elements that are not Strings make toArray throw ArrayStoreException.
		if (value instanceof String[] || value instanceof Collection<?>) {
			if (basicType != IOption.STRING_LIST) {
				throw new BuildException(MessageFormat.format("Unexpected value type for option: ''{0}'': {1}", baseOptionId, "stringList") //$NON-NLS-1$ //$NON-NLS-2$
				);
			}
			if (value instanceof Collection<?>) {
				value = ((Collection<?>) value).toArray(new String[((Collection<?>) value).size()]);
			}
			return setBuildOption(tool, option, (String[]) value);
		}

		if (value instanceof String) {
			if (type == IOption.BOOLEAN) {
				return setBuildOption(tool, option, Boolean.valueOf((String) value));
			}
			if (type == IOption.ENUMERATED) {
				/*
				 * When using the "pseudo-enumeration", the values in the enumeration are
				 * the displayable names. In make file form they are replaced by
				 * the ids of the actual enumeration.
				 * Thus, first attempt resolution of enumerated literals via names.
				 * If it cannot be interpreted as name, resolve it as id. If neither is
				 * successful, report an error.
				 */
				Set<String> applicableNames = new HashSet<String>(Arrays.asList(option.getApplicableValues()));
				// Display names are tried first, then wild-card patterns against the enumerated
				// ids, then the value as an id.
				if (applicableNames.contains((String) value)) {
					value = option.getEnumeratedId((String) value);
				} else {
					boolean valueFound = false;
					// With a wild card, the first applicable name whose id matches wins. Set
					// iteration order is not defined, so an ambiguous pattern may resolve
					// differently between runs.
					if (((String) value).contains("*")) { //$NON-NLS-1$
						String regex = convertIntoRegex((String) value);
						for (String name : applicableNames) {
							String id = option.getEnumeratedId(name);
							if (id.matches(regex)) {
								value = id;
								valueFound = true;
								break;
							}
						}
					} else {
						// A literal that is already an id stays as it is. It is only checked to
						// map back to an applicable name.
						String resolvedName = option.getEnumName((String) value);
						valueFound = applicableNames.contains(resolvedName);
					}
					if (!valueFound) {
						throw new BuildException(MessageFormat.format("Unresolved enumerated literal for option ''{0}'': {1}", baseOptionId, value) //$NON-NLS-1$
						);
					}
				}
			}
			boolean unset = false;
			// A leading "!" means unset. The "!" is stripped only after enumeration resolution, so
			// a "!"-prefixed enumerated value must resolve as written.
			if (((String) value).startsWith("!")) { //$NON-NLS-1$
				value = ((String) value).substring(1);
				unset = true;
			}
			// Directory and file values are quoted before the list comparison, so they match the
			// quoted entries already stored.
			if (option.getBrowseType() == IOption.BROWSE_DIR || option.getBrowseType() == IOption.BROWSE_FILE) {
				value = quote((String) value);
			}
			if (basicType == IOption.STRING_LIST) {
				// A LinkedHashSet keeps list order and drops duplicates. Adding a value that is
				// already present leaves it where it was.
				Set<String> newValue = new LinkedHashSet<String>((List<String>) option.getValue());
				if (unset) {
					newValue.remove((String) value);
				} else {
					if (append) {
						newValue.add((String) value);
					} else {
						// Prepending rebuilds the set with the value first. An existing copy is
						// moved to the front, not duplicated.
						Set<String> newOrderedValue = new LinkedHashSet<String>();
						newOrderedValue.add((String) value);
						newOrderedValue.addAll(newValue);
						newValue = newOrderedValue;
					}
				}
				return setBuildOption(tool, option, newValue.toArray(new String[newValue.size()]));
			}
			return setBuildOption(tool, option, (String) value);
		}
		// Values of any other type are ignored and give null. No change is made.
		return null;
	}

	/**
	 * @param tool
	 * @param option
	 * @param value
	 * @return the adjusted option
	 */
	private static IOption setBuildOption(ITool tool, IOption option, boolean value) {
		// An unchanged value returns early, so no BUILD_OPTIONS_CHANGED event fires.
		if (option.getValue().equals(Boolean.valueOf(value))) {
			return option;
		}
		try {
			return ManagedBuildManager.setOption(tool.getParentResourceInfo(), tool, option, value);
		}
		finally {
			// The event fires in finally, so it is sent even when setOption throws.
			ProjectStateMonitor.INSTANCE.fireCustomEvent("BUILD_OPTIONS_CHANGED", tool.getParentResourceInfo().getParent().getOwner().getProject()); //$NON-NLS-1$
		}
	}

	/**
	 * @param tool
	 * @param option
	 * @param value
	 * @return the adjusted option
	 */
	private static IOption setBuildOption(ITool tool, IOption option, String value) {
		if (option.getValue().equals(value)) {
			return option;
		}
		try {
			return ManagedBuildManager.setOption(tool.getParentResourceInfo(), tool, option, value);
		}
		finally {
			ProjectStateMonitor.INSTANCE.fireCustomEvent("BUILD_OPTIONS_CHANGED", tool.getParentResourceInfo().getParent().getOwner().getProject()); //$NON-NLS-1$
		}
	}

	/**
	 * @param tool
	 * @param option
	 * @param value
	 * @return the adjusted option
	 */
	private static IOption setBuildOption(ITool tool, IOption option, String[] value) {
		// Arrays are compared with equals(), which is identity, not content. An array value
		// therefore practically always goes on to setOption and fires the event.
		if (option.getValue().equals(value)) {
			return option;
		}
		try {
			return ManagedBuildManager.setOption(tool.getParentResourceInfo(), tool, option, value);
		}
		finally {
			ProjectStateMonitor.INSTANCE.fireCustomEvent("BUILD_OPTIONS_CHANGED", tool.getParentResourceInfo().getParent().getOwner().getProject()); //$NON-NLS-1$
		}
	}

	public static String expandMacros(String value, IConfiguration configuration) {
		if (value == null) {
			return null;
		}
		try {
			// The configuration context makes the result in makefile format. The separator is a
			// space for list-valued macros. An unresolvable macro gives null instead of an
			// exception.
			value = ManagedBuildManager.getBuildMacroProvider().resolveValueToMakefileFormat(value, EMPTY_STRING, SPACE, IBuildMacroProvider.CONTEXT_CONFIGURATION, configuration);
		}
		catch (BuildMacroException bmx) {
			return null;
		}
		return value;
	}

	public static String expandMacros(String value, IPath sourceLocation, IPath outputLocation, IHoldsOptions holder) {
		if (value == null) {
			return null;
		}
		try {
			// Unlike the configuration variant, this result is unquoted.
			value = ManagedBuildManager.getBuildMacroProvider().resolveValue(value, EMPTY_STRING, SPACE, IBuildMacroProvider.CONTEXT_FILE, new FileContextData(sourceLocation, outputLocation, null, holder));
		}
		catch (BuildMacroException bmx) {
			return null;
		}
		return unquote(value);
	}

	public static String expandMacros(String value, IOption option, IHoldsOptions holder) {
		if (value == null) {
			return null;
		}
		try {
			value = ManagedBuildManager.getBuildMacroProvider().resolveValue(value, EMPTY_STRING, SPACE, IBuildMacroProvider.CONTEXT_OPTION, option.getOptionContextData(holder));
		}
		catch (BuildMacroException bmx) {
			return null;
		}
		return unquote(value);
	}

	public static List<String> expandMacros(List<String> value, IOption option, IHoldsOptions holder) {
		if (value == null) {
			return null;
		}
		List<String> newValue = new LinkedList<String>();
		// Iterates over a copy, so the caller's list is never read while it is being changed.
		// Elements that fail to resolve become null entries.
		for (String element : new ArrayList<String>(value)) {
			newValue.add(CTIProjectCoreUtils.expandMacros(element, option, holder));
		}
		return newValue;
	}

	/**
	 * @param resource
	 * @param configuration
	 * @param exclude
	 * @return <code>true</code> when a change of the excluded state was attempted
	 */
	public static boolean excludeFromBuild(IResource resource, IConfiguration configuration, boolean exclude) {
		// Generated resources under configuration output folders are never toggled.
		if (CTIProjectCoreUtils.isGeneratedResource(resource, CTIProjectCoreUtils.getBuildInfo(configuration.getOwner().getProject()))) {
			return false;
		}
		if (exclude == CTIProjectCoreUtils.isExcludedFromBuild(resource, configuration)) {
			return false;
		}
		try {
			ICSourceEntry[] newEntries = CDataUtil.setExcluded(resource.getProjectRelativePath(), resource.getType() == IResource.FOLDER, exclude, configuration.getSourceEntries());
			configuration.setSourceEntries(newEntries);
		}
		catch (CoreException cx) {
			CommonProjectCorePlugin.log(cx);
		}
		// Returns true even when setting the source entries failed and was only logged.
		return true;
	}

	public static void saveBuildInfo(IProject project) {
		IManagedProject mProject = getManagedProject(project);
		if (mProject == null) {
			return;
		}
		saveBuildInfo(mProject);
	}

	public static void saveBuildInfo(IManagedProject project) {
		final IProject coreProject = project.getOwner().getProject();
		try {
			IWorkspace w = ResourcesPlugin.getWorkspace();
			IFile projectDescriptionFile = coreProject.getFile(".cproject"); //$NON-NLS-1$
			// A read-only .cproject is offered to the workspace for a checkout prompt first. The
			// save is attempted whatever validateEdit decides.
			if (projectDescriptionFile.isReadOnly()) {
				w.validateEdit(new IFile[] { projectDescriptionFile }, IWorkspace.VALIDATE_PROMPT);
			}
			w.run(new IWorkspaceRunnable() {
				public void run(IProgressMonitor monitor) throws CoreException {
					ManagedBuildManager.saveBuildInfo(coreProject, false);
				}
			}, w.getRoot(), IWorkspace.AVOID_UPDATE, null);
		}
		catch (CoreException cx) {
			CommonProjectCorePlugin.log(cx);
		}
	}

	/**
	 * @param tool
	 * @param optionTag
	 * @return the id constructed by appending the option tag to the super-most element that comes from an extension
	 *         point.
	 */
	public static String composeOptionId(ITool tool, String optionTag) {
		ITool extensionTool = getExtensionSuperClass(tool);
		if (extensionTool == null) {
			return null;
		}
		// Example: the extension tool id "a.b.compiler" with the tag "include" gives
		// "a.b.compiler.include".
		return new StringBuilder().append(extensionTool.getId()).append('.').append(optionTag).toString();
	}

	public static String composeVersionSuffix(Version version) {
		String versionSuffix = EMPTY_STRING;
		if (version != null && version.toString().trim().length() > 0) {
			versionSuffix = new StringBuilder().append(UNDERSCORE).append(version).toString();
		}
		return versionSuffix;
	}

	public static IConfiguration getRootSuperClass(IConfiguration configuration) {
		IConfiguration superClass = configuration;
		while (configuration.getParent() != null) {
			configuration = superClass = configuration.getParent();
		}
		return superClass;
	}

	public static ITool getRootSuperClass(ITool tool) {
		ITool superClass = tool;
		while (tool.getSuperClass() != null) {
			// Follows getSuperClass() to the end of the chain, so a tool without a super class is
			// its own root.
			tool = superClass = tool.getSuperClass();
		}
		return superClass;
	}

	public static ITool getExtensionSuperClass(ITool tool) {
		ITool sc = tool;
		while (sc != null) {
			if (sc.isExtensionElement()) {
				return sc;
			}
			sc = sc.getSuperClass();
		}
		return null;
	}

	/**
	 * @param tool
	 * @return the "root" super-class from which the options were defined
	 */
	public static ITool getOptionDefiningSuperClass(ITool tool) {
		IOption[] options = tool.getOptions();
		if (options == null || options.length == 0) {
			return null;
		}
		// Only the first option is inspected. Its root option's holder is taken as the defining
		// tool for all the options.
		IOption baseOptionClass = CTIProjectCoreUtils.getRootSuperClass(options[0]);
		return (ITool) baseOptionClass.getOptionHolder();
	}

	public static IOption getRootSuperClass(IOption option) {
		IOption superClass = option;
		while (option.getSuperClass() != null) {
			// Same walk as for tools: the option with no super class is the root, and the given
			// option is returned when it has none.
			option = superClass = option.getSuperClass();
		}
		return superClass;
	}

	public static AConfigurationSettings getConfigurationSettings(IConfiguration configuration) {
		IToolChainPropertyProvider tcpp = getToolChainPropertyProvider(configuration.getToolChain());
		if (tcpp == null) {
			return null;
		}
		return tcpp.getConfigurationSettings();
	}

	/**
	 * @param project
	 * @return the {@link OutputTypeReference} of the project's active configuration
	 */
	public static OutputTypeReference getOutputType(IProject project) {
		IConfiguration configuration = getActiveBuildConfiguration(project);
		if (configuration == null) {
			return null;
		}
		return getOutputType(configuration);
	}

	public static OutputTypeReference getOutputType(IConfiguration configuration) {
		AConfigurationSettings settings = getConfigurationSettings(configuration);
		if (settings == null) {
			return null;
		}
		return settings.getOutputType();
	}

	public static ICommonTypes.Endianness getEndianness(IProject project) {
		IConfiguration configuration = getActiveBuildConfiguration(project);
		if (configuration == null) {
			return null;
		}
		return getEndianness(configuration);
	}

	public static ICommonTypes.Endianness getEndianness(IConfiguration configuration) {
		AConfigurationSettings settings = getConfigurationSettings(configuration);
		if (settings == null) {
			return null;
		}
		return settings.getEndianness();
	}

	/**
	 * @param configuration
	 * @return the {@link ICommonTypes.ToolChain} of the given configuration
	 */
	public static ICommonTypes.ToolChain getToolChain(IConfiguration configuration) {
		return getToolChainPropertyProvider(configuration.getToolChain()).getToolChain();
	}

	/**
	 * @param project
	 * @return the {@link ICommonTypes.OutputFormat} of the associated configuration
	 */
	public static ICommonTypes.OutputFormat getOutputFormat(IProject project) {
		IConfiguration configuration = getActiveBuildConfiguration(project);
		if (configuration == null) {
			return null;
		}
		return getOutputFormat(configuration);
	}

	/**
	 * @param configuration
	 * @return the {@link ICommonTypes.OutputFormat} of the associated configuration
	 */
	public static ICommonTypes.OutputFormat getOutputFormat(IConfiguration configuration) {
		AConfigurationSettings settings = getConfigurationSettings(configuration);
		if (settings == null) {
			return null;
		}
		return settings.getOutputFormat();
	}

	/**
	 * @param configuration
	 * @return the {@link AConfigurationSettings#getLinkOrder()}
	 */
	public static List<String> getLinkOrder(IConfiguration configuration) {
		AConfigurationSettings settings = getConfigurationSettings(configuration);
		if (settings == null) {
			return null;
		}
		return settings.getLinkOrder();
	}

	public static void setLinkOrder(List<String> linkOrder, IConfiguration configuration) {
		AConfigurationSettings settings = getConfigurationSettings(configuration);
		if (settings == null) {
			return;
		}
		settings.setLinkOrder(linkOrder);
	}

	public static Map<IProject, AConfigurationSettings.ConfigurationReference> getDependencies(IConfiguration configuration) {
		AConfigurationSettings settings = getConfigurationSettings(configuration);
		if (settings == null) {
			return null;
		}
		return settings.getDependencies();
	}

	public static Set<IProject> getDependencies(IProject project) {
		Set<IProject> dependencies = new LinkedHashSet<IProject>();
		IConfiguration activeConfiguration = CTIProjectCoreUtils.getActiveBuildConfiguration(project);
		if (activeConfiguration != null) {
			Map<IProject, AConfigurationSettings.ConfigurationReference> configurationDependencies = CTIProjectCoreUtils.getDependencies(activeConfiguration);
			if (configurationDependencies != null) {
				dependencies.addAll(configurationDependencies.keySet());
			}
		}
		return dependencies;
	}

	public static void setDependencies(Map<IProject, AConfigurationSettings.ConfigurationReference> dependencies, IConfiguration configuration) {
		AConfigurationSettings settings = getConfigurationSettings(configuration);
		if (settings == null) {
			return;
		}
		settings.setDependencies(dependencies);
	}

	/**
	 * @param masterProject
	 * @param referencedProject
	 */
	public static void setDependency(IProject masterProject, IProject referencedProject) {
		IManagedProject mProject = getManagedProject(masterProject);
		if (mProject == null) {
			return;
		}
		for (IConfiguration configuration : mProject.getConfigurations()) {
			Map<IProject, AConfigurationSettings.ConfigurationReference> dependencies = getDependencies(configuration);
			// Assumes every configuration has settings. getDependencies returns null without a
			// tool chain property provider, and this line would then throw NullPointerException.
			dependencies.put(referencedProject, AConfigurationSettings.ConfigurationReference.ACTIVE);
			setDependencies(dependencies, configuration);
		}
	}

	public static String createMacroRef(String macroName) {
		return createMacroRef(macroName, null, false);
	}

	public static String createMacroRef(String macroName, boolean quote) {
		return createMacroRef(macroName, null, quote);
	}

	public static String createMacroRef(String macroName, String suffix, boolean quote) {
		// FMT__MACRO_REF quotes the braces for MessageFormat. Example: "X" gives "${X}", and with
		// the suffix "lib" and quoting it gives "\"${X}/lib\"".
		StringBuilder macroRef = new StringBuilder(MessageFormat.format(FMT__MACRO_REF, macroName));
		if (suffix != null) {
			if (!suffix.startsWith(SLASH)) {
				suffix = new StringBuilder().append(SLASH).append(suffix).toString();
			}
			macroRef.append(suffix);
		}
		if (quote) {
			macroRef.insert(0, QUOTE).append(QUOTE);
		}
		return macroRef.toString();
	}

	public static String generateChildId(IBuildObject parent) {
		return ManagedBuildManager.calculateChildId(parent.getId(), null);
	}

	/**
	 * @param f
	 *            - recursively the specified file
	 */
	public static void delete(File f) {
		if (f == null || !f.exists()) {
			return;
		}
		if (f.isDirectory()) {
			// Children are deleted first, because File.delete fails on non-empty directories.
			// Failures are silently ignored.
			for (File c : f.listFiles()) {
				CTIProjectCoreUtils.delete(c);
			}
		}
		f.delete();
	}

	/**
	 * @param s
	 * @return the given string wrapped in quotes. Not applied if the string contains exactly one quotation pair. If it
	 *         contains exactly one quotation mark, this method attempts a placement that results in a valid string.
	 */
	public static String quote(String s) {
		if (s == null || s.length() == 0) {
			return s;
		}
		// Two or more quotes leave the string unchanged. One quote is completed at the other end.
		// A single quote in the middle is also left unchanged.
		int numQuotes = countOccurrences('"', s);
		if (numQuotes == 0) {
			// Does not have quotes, so add them.
			return '"' + s + '"';
		} else if (numQuotes == 1) {
			// Has one quote
			if (s.startsWith("\"")) {
				// Intended as ending quote?
				s = s + '"';
			} else if (s.endsWith("\"")) {
				// Intended as beginning quote?
				s = '"' + s;
			}
		}
		return s;
	}

	/**
	 * @param s
	 * @return the given string - without quotes if it starts and ends with a quotation mark and contains exactly two
	 *         quotation marks.
	 */
	public static String unquote(String s) {
		if (s == null || s.length() == 0) {
			return s;
		}
		// The result is trimmed even when no quotes are removed. Inner quotes, as in "\"a\"b\"",
		// prevent unquoting.
		s = s.trim();
		if (s.startsWith("\"") && s.endsWith("\"") && countOccurrences('"', s) == 2) {
			s = s.substring(1, s.length() - 1);
		}
		return s;
	}

	/**
	 * @param c
	 * @param s
	 * @return the number of occurrences of {@code c} in {@code s}
	 */
	public static int countOccurrences(char c, String s) {
		int count = 0;
		int i = s.indexOf(c);
		while (i != -1) {
			count++;
			i = s.indexOf(c, i + 1);
		}
		return count;
	}

	public static IPath asPath(String arg) {
		return asPath(arg, false);
	}

	public static IPath asPath(String arg, boolean containsVariables) {
		if (containsVariables) {
			return arg != null ? MacroContainingPath.fromOSString(arg) : null;
		} else {
			return arg != null ? Path.fromOSString(arg) : null;
		}
	}

	public static IPath asPath(URI arg) {
		return CTIProjectCoreUtils.asPath(arg, false);
	}

	public static IPath asPath(URI arg, boolean containsVariables) {
		if (arg == null) {
			return null;
		}
		return CTIProjectCoreUtils.asPath(arg.getPath(), containsVariables);
	}

	public static URI asURI(String arg) {
		if (arg == null) {
			return null;
		}
		try {
			if (arg.startsWith("file:")) {
				return URIUtil.fromString(arg);
			} else {
				IPath test = Path.fromOSString(arg);
				// Absolute OS paths go through File so drive letters become a valid file URI.
				// Relative paths only have their separators normalized.
				if (test.isAbsolute()) {
					return test.toFile().toURI();
				}
				if (File.separatorChar != '/') {
					arg = arg.replace(File.separatorChar, '/');
				}
				return URIUtil.fromString(arg);
			}
		}
		catch (URISyntaxException e) {
			CommonProjectCorePlugin.log(e);
			return null;
		}
	}

	public static URI asURI(IPath arg) {
		if (arg == null) {
			return null;
		}
		return asURI(arg.toString());
	}

	public static boolean isEmpty(URI uri) {
		// Opaque URIs have a null path and count as empty.
		return uri.getPath() == null || uri.getPath().length() == 0;
	}

	/*
	 * Converts a pattern containing wild cards into a regular expression that can be interpreted by
	 * the String#matches(String) method: dots are escaped and any wild card is turned into ".*".
	 */
	private static String convertIntoRegex(String s) {
		// Escapes dots before wild cards are expanded, so the ".*" added next keeps its meaning.
		// Other regex metacharacters pass through unescaped. Example: "com.ti.*.opt" becomes
		// "com\.ti\..*\.opt".
		s = s.replaceAll("\\.", "\\\\.");
		s = s.replaceAll("\\*", ".*");
		return s;
	}
}
