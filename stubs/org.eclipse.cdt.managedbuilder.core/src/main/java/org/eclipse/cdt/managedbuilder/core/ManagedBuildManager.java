// Stand-in for Eclipse CDT managed build's org.eclipse.cdt.managedbuilder.core.ManagedBuildManager: loads the build definitions contributed to the buildDefinitions extension point and keeps each project's build information.
package org.eclipse.cdt.managedbuilder.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.CProjectDescriptionEvent;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.managedbuilder.envvar.IEnvironmentVariableProvider;
import org.eclipse.cdt.managedbuilder.internal.core.Builder;
import org.eclipse.cdt.managedbuilder.internal.core.Configuration;
import org.eclipse.cdt.managedbuilder.internal.core.DefaultManagedConfigElement;
import org.eclipse.cdt.managedbuilder.internal.core.ManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.internal.core.ManagedProject;
import org.eclipse.cdt.managedbuilder.internal.core.Option;
import org.eclipse.cdt.managedbuilder.internal.core.OptionCategory;
import org.eclipse.cdt.managedbuilder.internal.core.ProjectType;
import org.eclipse.cdt.managedbuilder.internal.core.Tool;
import org.eclipse.cdt.managedbuilder.internal.core.ToolChain;
import org.eclipse.cdt.managedbuilder.internal.envvar.EnvironmentVariableProvider;
import org.eclipse.cdt.managedbuilder.internal.macros.BuildMacroProvider;
import org.eclipse.cdt.managedbuilder.macros.IBuildMacroProvider;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;

public class ManagedBuildManager {
	public static final String EXTENSION_POINT_ID = "org.eclipse.cdt.managedbuilder.core.buildDefinitions"; //$NON-NLS-1$

	/** Only while this is set are new project types, tool-chains, tools and builders taken into the registry. */
	private static boolean projectTypesLoading;
	private static boolean definitionsLoaded;

	private static final Map<String, IProjectType> extensionProjectTypes = new LinkedHashMap<String, IProjectType>();
	private static final Map<String, IConfiguration> extensionConfigurations = new HashMap<String, IConfiguration>();
	private static final Map<String, IToolChain> extensionToolChains = new LinkedHashMap<String, IToolChain>();
	private static final Map<String, ITool> extensionTools = new LinkedHashMap<String, ITool>();
	private static final Map<String, IBuilder> extensionBuilders = new HashMap<String, IBuilder>();
	private static final Map<String, IOption> extensionOptions = new HashMap<String, IOption>();
	private static final Map<IResource, ManagedBuildInfo> buildInfos = new HashMap<IResource, ManagedBuildInfo>();
	private static final Random random = new Random();

	/** Reads every contribution to the build-definitions extension point, once. */
	private static synchronized void loadExtensions() {
		if (definitionsLoaded || !Platform.isRunning()) {
			return;
		}
		definitionsLoaded = true;
		// a project deleted or closed drops its information: one of its name later is read from its own files
		ResourcesPlugin.getWorkspace().addResourceChangeListener(event -> {
			synchronized (buildInfos) {
				buildInfos.remove(event.getResource());
			}
		}, IResourceChangeEvent.PRE_CLOSE | IResourceChangeEvent.PRE_DELETE);
		// settings about to be stored carry the build information, so that CDT writes them also when only the model changed
		CoreModel.getDefault().addCProjectDescriptionListener(event -> {
			try {
				writeBuildInfo(event.getNewCProjectDescription());
			} catch (CoreException e) {
				ManagedBuilderCorePlugin.log(e);
			}
		}, CProjectDescriptionEvent.ABOUT_TO_APPLY);
		IExtensionPoint point = Platform.getExtensionRegistry().getExtensionPoint(EXTENSION_POINT_ID);
		if (point == null) {
			return;
		}
		List<IManagedBuildDefinitionsStartup> startups = new ArrayList<IManagedBuildDefinitionsStartup>();
		List<Object> loaded = new ArrayList<Object>();
		boolean wasLoading = projectTypesLoading;
		projectTypesLoading = true;
		try {
			for (IExtension extension : point.getExtensions()) {
				IConfigurationElement[] elements = extension.getConfigurationElements();
				String revision = null;
				for (IConfigurationElement e : elements) {
					if ("managedBuildRevision".equals(e.getName())) { //$NON-NLS-1$
						revision = e.getAttribute("fileVersion"); //$NON-NLS-1$
					} else if (IManagedBuildDefinitionsStartup.BUILD_DEFINITION_STARTUP.equals(e.getName())) {
						try {
							startups.add((IManagedBuildDefinitionsStartup) e
									.createExecutableExtension(IManagedBuildDefinitionsStartup.CLASS_ATTRIBUTE));
						} catch (CoreException x) {
							ManagedBuilderCorePlugin.log(x);
						}
					}
				}
				for (IManagedConfigElement e : DefaultManagedConfigElement.convertArray(elements, extension)) {
					if ("projectType".equals(e.getName())) { //$NON-NLS-1$
						loaded.add(new ProjectType(e, revision));
					} else if ("toolChain".equals(e.getName())) { //$NON-NLS-1$
						loaded.add(new ToolChain(null, e, revision));
					} else if ("tool".equals(e.getName())) { //$NON-NLS-1$
						loaded.add(new Tool(null, e, revision));
					} else if ("builder".equals(e.getName())) { //$NON-NLS-1$
						loaded.add(new Builder(null, e, revision));
					}
				}
			}
		} finally {
			projectTypesLoading = wasLoading;
		}
		for (IManagedBuildDefinitionsStartup s : startups) {
			s.buildDefsLoaded();
		}
		for (Object o : loaded) {
			if (o instanceof ProjectType) {
				((ProjectType) o).resolveReferences();
			} else if (o instanceof ToolChain) {
				((ToolChain) o).resolveReferences();
			} else if (o instanceof Tool) {
				((Tool) o).resolveReferences();
			} else if (o instanceof Builder) {
				((Builder) o).resolveReferences();
			}
		}
		for (IManagedBuildDefinitionsStartup s : startups) {
			s.buildDefsResolved();
		}
	}

	public static void addExtensionProjectType(IProjectType projectType) {
		if (projectTypesLoading) {
			// A repeated id silently replaces the earlier definition in this stub; CDT also keeps
			// the newer one but reports a duplicate-id error.
			extensionProjectTypes.put(projectType.getId(), projectType);
		}
	}

	public static void addExtensionConfiguration(IConfiguration configuration) {
		if (projectTypesLoading) {
			extensionConfigurations.put(configuration.getId(), configuration);
		}
	}

	public static void addExtensionToolChain(IToolChain toolChain) {
		if (projectTypesLoading) {
			extensionToolChains.put(toolChain.getId(), toolChain);
		}
	}

	public static void addExtensionTool(ITool tool) {
		if (projectTypesLoading) {
			extensionTools.put(tool.getId(), tool);
		}
	}

	public static void addExtensionBuilder(IBuilder builder) {
		if (projectTypesLoading) {
			extensionBuilders.put(builder.getId(), builder);
		}
	}

	public static void addExtensionOption(IOption option) {
		if (projectTypesLoading) {
			extensionOptions.put(option.getId(), option);
		}
	}

	public static IProjectType getProjectType(String id) {
		loadExtensions();
		IProjectType type = extensionProjectTypes.get(id);
		if (type instanceof ProjectType) {
			((ProjectType) type).resolveReferences();
		}
		return type;
	}

	public static IProjectType getExtensionProjectType(String id) {
		return getProjectType(id);
	}

	public static IConfiguration getExtensionConfiguration(String id) {
		loadExtensions();
		IConfiguration cfg = extensionConfigurations.get(id);
		if (cfg instanceof Configuration) {
			((Configuration) cfg).resolveReferences();
		}
		return cfg;
	}

	public static IToolChain getExtensionToolChain(String id) {
		loadExtensions();
		IToolChain tc = extensionToolChains.get(id);
		if (tc instanceof ToolChain) {
			((ToolChain) tc).resolveReferences();
		}
		return tc;
	}

	public static ITool getExtensionTool(String id) {
		loadExtensions();
		ITool tool = extensionTools.get(id);
		if (tool instanceof Tool) {
			((Tool) tool).resolveReferences();
		}
		return tool;
	}

	public static IBuilder getExtensionBuilder(String id) {
		loadExtensions();
		IBuilder builder = extensionBuilders.get(id);
		if (builder instanceof Builder) {
			((Builder) builder).resolveReferences();
		}
		return builder;
	}

	public static IOption getExtensionOption(String id) {
		loadExtensions();
		IOption option = extensionOptions.get(id);
		if (option instanceof Option) {
			((Option) option).resolveReferences();
		}
		return option;
	}

	/** The option category with the given id in any of the defined tools and tool-chains. */
	public static IOptionCategory getExtensionOptionCategory(String id) {
		loadExtensions();
		List<IHoldsOptions> holders = new ArrayList<IHoldsOptions>(extensionTools.values());
		holders.addAll(extensionToolChains.values());
		for (IHoldsOptions h : holders) {
			IOptionCategory c = h.getOptionCategory(id);
			if (c instanceof OptionCategory) {
				return c;
			}
		}
		return null;
	}

	public static int getRandomNumber() {
		return random.nextInt(Integer.MAX_VALUE);
	}

	/** A new id for an element derived from the one with the given id. */
	public static String calculateChildId(String id, String suffix) {
		// This stub appends both the suffix and a random number, so "a.b" with suffix "x" gives
		// "a.b.x.<random>" on every call; CDT uses the suffix in place of the random number and
		// keeps a version in the id after it.
		String base = id;
		if (suffix != null && suffix.length() > 0) {
			base = base + "." + suffix; //$NON-NLS-1$
		}
		return base + "." + getRandomNumber(); //$NON-NLS-1$
	}

	/** Creates the object a definition element names in the given attribute, or null. */
	public static Object createExecutable(IManagedConfigElement element, String attribute) {
		if (element instanceof DefaultManagedConfigElement && element.getAttribute(attribute) != null) {
			try {
				return ((DefaultManagedConfigElement) element).createExecutableExtension(attribute);
			} catch (CoreException e) {
				ManagedBuilderCorePlugin.log(e);
			}
		}
		return null;
	}

	// --- project build information ---

	public static IManagedBuildInfo createBuildInfo(IResource resource) {
		synchronized (buildInfos) {
			ManagedBuildInfo info = new ManagedBuildInfo(resource);
			buildInfos.put(resource, info);
			return info;
		}
	}

	public static IManagedProject createManagedProject(IResource resource, IProjectType projectType)
			throws BuildException {
		ManagedBuildInfo info = (ManagedBuildInfo) getBuildInfo(resource);
		if (info == null) {
			throw new BuildException("No build information for " + resource.getName()); //$NON-NLS-1$
		}
		String id = (projectType != null ? projectType.getId() : "managedProject") + "." + getRandomNumber(); //$NON-NLS-1$ //$NON-NLS-2$
		ManagedProject project = new ManagedProject(resource, projectType, id);
		info.setManagedProject(project);
		return project;
	}

	/** Stores the new project's build information, which gives the project's CDT settings its configurations. */
	public static org.eclipse.core.runtime.IStatus initBuildInfoContainer(IResource resource) throws CoreException {
		ManagedBuildInfo info = (ManagedBuildInfo) getBuildInfo(resource);
		if (info == null) {
			return new org.eclipse.core.runtime.Status(org.eclipse.core.runtime.IStatus.ERROR, ManagedBuilderCorePlugin.PLUGIN_ID, org.eclipse.core.runtime.IStatus.ERROR, "No build information for " + resource.getName(), null); //$NON-NLS-1$
		}
		// a managed project without configurations yet has no settings to write
		if (info.getManagedProject() != null && info.getManagedProject().getConfigurations().length > 0
				&& resource instanceof IProject) {
			BuildInfoStore.save((IProject) resource, info);
		}
		return org.eclipse.core.runtime.Status.OK_STATUS;
	}

	public static IManagedBuildInfo getBuildInfo(IResource resource) {
		return getBuildInfo(resource, false);
	}

	/**
	 * The forceLoad argument is ignored here, and information that is not held is always read from
	 * the store; in CDT, forceLoad decides whether build information that is not loaded yet gets
	 * loaded.
	 */
	public static IManagedBuildInfo getBuildInfo(IResource resource, boolean forceLoad) {
		if (resource == null) {
			return null;
		}
		IResource owner = resource.getProject() != null ? resource.getProject() : resource;
		loadExtensions();
		synchronized (buildInfos) {
			ManagedBuildInfo info = buildInfos.get(owner);
			if (info == null && owner instanceof IProject) {
				info = BuildInfoStore.load((IProject) owner);
				// information naming definitions that are not loaded yet is read again next time
				if (info != null && info.isValid()) {
					buildInfos.put(owner, info);
				}
			}
			return info;
		}
	}

	public static boolean canGetBuildInfo(IResource resource) {
		return getBuildInfo(resource) != null;
	}

	/**
	 * The force argument is ignored in this stub, which writes whenever the project's information
	 * is loaded; in CDT, force asks for a write even when the information has not changed.
	 */
	public static boolean saveBuildInfo(IProject project, boolean force) {
		ManagedBuildInfo info;
		synchronized (buildInfos) {
			info = buildInfos.get(project);
		}
		if (info == null) {
			return false;
		}
		try {
			BuildInfoStore.save(project, info);
			return true;
		} catch (CoreException e) {
			ManagedBuilderCorePlugin.log(e);
			return false;
		}
	}

	/**
	 * Writes the project's build information, as the model has it now, into the CDT settings that are about to be
	 * stored; nothing when the project's information is not loaded.
	 */
	public static void writeBuildInfo(ICProjectDescription description) throws CoreException {
		ManagedBuildInfo info;
		synchronized (buildInfos) {
			info = buildInfos.get(description.getProject());
		}
		if (info != null) {
			BuildInfoStore.write(description.getStorage(BuildInfoStore.MODULE_ID, true), info);
		}
	}

	/**
	 * In this stub the body is empty; CDT records the current build-information version in the
	 * project's build information.
	 */
	public static void setNewProjectVersion(IProject project) {
		// the stored build information carries no version of its own
	}

	/** Stores the project's build information so that the project's settings follow the model. */
	public static void updateCoreSettings(IProject project) throws CoreException {
		saveBuildInfo(project, true);
	}

	public static void updateCoreSettings(IConfiguration configuration) throws CoreException {
		if (configuration.getOwner() != null) {
			updateCoreSettings(configuration.getOwner().getProject());
		}
	}

	/**
	 * The configurations and avoidSerialization arguments are ignored here, and the whole
	 * project's information is saved; CDT applies only the given configurations and can skip
	 * writing the settings to disk.
	 */
	public static void updateCoreSettings(IProject project, IConfiguration[] configurations, boolean avoidSerialization)
			throws CoreException {
		updateCoreSettings(project);
	}

	public static IConfiguration getConfigurationForDescription(ICConfigurationDescription description) {
		if (description == null || description.getProjectDescription() == null) {
			return null;
		}
		IManagedBuildInfo info = getBuildInfo(description.getProjectDescription().getProject());
		if (info == null || info.getManagedProject() == null) {
			return null;
		}
		return info.getManagedProject().getConfiguration(description.getId());
	}

	public static ICConfigurationDescription getDescriptionForConfiguration(IConfiguration configuration) {
		if (configuration == null || configuration.getOwner() == null) {
			return null;
		}
		ICProjectDescription pd = CoreModel.getDefault().getProjectDescription(configuration.getOwner().getProject(), false);
		return pd != null ? pd.getConfigurationById(configuration.getId()) : null;
	}

	public static IOption setOption(IConfiguration configuration, IHoldsOptions holder, IOption option, String value) {
		return doSetOption(configuration, holder, option, value);
	}

	public static IOption setOption(IConfiguration configuration, IHoldsOptions holder, IOption option, boolean value) {
		return doSetOption(configuration, holder, option, Boolean.valueOf(value));
	}

	public static IOption setOption(IConfiguration configuration, IHoldsOptions holder, IOption option, String[] value) {
		return doSetOption(configuration, holder, option, value);
	}

	public static IOption setOption(IResourceInfo info, IHoldsOptions holder, IOption option, String value) {
		return doSetOption(info.getParent(), holder, option, value);
	}

	public static IOption setOption(IResourceInfo info, IHoldsOptions holder, IOption option, boolean value) {
		return doSetOption(info.getParent(), holder, option, Boolean.valueOf(value));
	}

	public static IOption setOption(IResourceInfo info, IHoldsOptions holder, IOption option, String[] value) {
		return doSetOption(info.getParent(), holder, option, value);
	}

	/** Sets the value on the holder's own copy of the option, which it returns; null when the value does not fit. */
	private static IOption doSetOption(IConfiguration configuration, IHoldsOptions holder, IOption option, Object value) {
		IOption target;
		try {
			target = holder.getOptionToSet(option, false);
			target.setValue(value);
		} catch (BuildException e) {
			ManagedBuilderCorePlugin.log(e);
			return null;
		}
		if (holder instanceof ITool) {
			((ITool) holder).setRebuildState(true);
		}
		if (configuration != null) {
			configuration.setRebuildState(true);
		}
		IManagedOptionValueHandler handler = target.getValueHandler();
		if (handler != null) {
			handler.handleValue(configuration, holder, target, target.getValueHandlerExtraArgument(),
					IManagedOptionValueHandler.EVENT_APPLY);
		}
		return target;
	}

	/** Builds each configuration in its project, one after the other, the project's default configuration put back after. */
	public static void buildConfigurations(IConfiguration[] configurations, IProgressMonitor monitor) throws CoreException {
		// Here each configuration is made the default one for the duration of its build, and the
		// previous default is restored afterwards; CDT instead passes the configuration ids to the
		// builder and leaves the active configuration unchanged.
		for (IConfiguration c : configurations) {
			IResource owner = c.getOwner();
			if (owner == null) {
				continue;
			}
			IProject project = owner.getProject();
			IManagedBuildInfo info = getBuildInfo(project);
			IConfiguration previous = info != null ? info.getDefaultConfiguration() : null;
			try {
				if (info != null) {
					info.setDefaultConfiguration(c);
				}
				project.build(IncrementalProjectBuilder.INCREMENTAL_BUILD, monitor);
			} finally {
				if (info != null && previous != null) {
					info.setDefaultConfiguration(previous);
				}
			}
		}
	}

	public static IBuildMacroProvider getBuildMacroProvider() {
		return BuildMacroProvider.getDefault();
	}

	public static IEnvironmentVariableProvider getEnvironmentVariableProvider() {
		return EnvironmentVariableProvider.getDefault();
	}
}
