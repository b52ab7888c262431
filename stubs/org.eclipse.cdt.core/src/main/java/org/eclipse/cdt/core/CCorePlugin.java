// Stands in for CDT's activator org.eclipse.cdt.core.CCorePlugin, whose served copy (io.joern:eclipse-cdt-core) is trimmed to
// its logging members: those members, plus the ones the parts and the served CDT internals call, handing the work to the served
// managers (project descriptions, C model, descriptors, variables, environment, index).
package org.eclipse.cdt.core;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.cdt.core.build.ICBuildConfigurationManager;
import org.eclipse.cdt.core.build.IToolChainManager;
import org.eclipse.cdt.core.cdtvariables.ICdtVariableManager;
import org.eclipse.cdt.core.cdtvariables.IUserVarSupplier;
import org.eclipse.cdt.core.envvar.IEnvironmentVariableManager;
import org.eclipse.cdt.core.index.IIndexManager;
import org.eclipse.cdt.core.language.settings.providers.ScannerDiscoveryLegacySupport;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.parser.IScannerInfoProvider;
import org.eclipse.cdt.core.resources.IConsole;
import org.eclipse.cdt.core.resources.IPathEntryVariableManager;
import org.eclipse.cdt.core.resources.ScannerProvider;
import org.eclipse.cdt.core.settings.model.ICConfigExtensionReference;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescriptionManager;
import org.eclipse.cdt.internal.core.CConfigBasedDescriptorManager;
import org.eclipse.cdt.internal.core.CContentTypes;
import org.eclipse.cdt.internal.core.CdtVarPathEntryVariableManager;
import org.eclipse.cdt.internal.core.SystemBuildConsole;
import org.eclipse.cdt.internal.core.build.CBuildConfigurationManager;
import org.eclipse.cdt.internal.core.build.ToolChainManager;
import org.eclipse.cdt.internal.core.cdtvariables.CdtVariableManager;
import org.eclipse.cdt.internal.core.cdtvariables.UserVarSupplier;
import org.eclipse.cdt.internal.core.envvar.EnvironmentVariableManager;
import org.eclipse.cdt.internal.core.language.settings.providers.LanguageSettingsScannerInfoProvider;
import org.eclipse.cdt.internal.core.pdom.PDOMManager;
import org.eclipse.cdt.internal.core.settings.model.CProjectDescriptionManager;
import org.eclipse.cdt.internal.core.settings.model.ScannerInfoProviderProxy;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.Version;
import org.osgi.service.prefs.BackingStoreException;

public class CCorePlugin extends Plugin {

	public static final String PLUGIN_ID = "org.eclipse.cdt.core"; //$NON-NLS-1$

	/** Id of the extension point (and of the project's extension references) for binary parsers. */
	public static final String BINARY_PARSER_SIMPLE_ID = "BinaryParser"; //$NON-NLS-1$
	public static final String BINARY_PARSER_UNIQ_ID = PLUGIN_ID + "." + BINARY_PARSER_SIMPLE_ID; //$NON-NLS-1$

	/** The binary parser of projects that name none. */
	public static final String DEFAULT_BINARY_PARSER_SIMPLE_ID = "ELF"; //$NON-NLS-1$
	public static final String DEFAULT_BINARY_PARSER_UNIQ_ID = PLUGIN_ID + "." + DEFAULT_BINARY_PARSER_SIMPLE_ID; //$NON-NLS-1$

	/** Id of the extension point for build consoles. */
	public static final String BUILD_CONSOLE_SIMPLE_ID = "CBuildConsole"; //$NON-NLS-1$

	/** The messages the served internals look up by key. */
	private static final String RESOURCE_BUNDLE = "org.eclipse.cdt.internal.core.CCorePluginResources"; //$NON-NLS-1$

	private static CCorePlugin fgCPlugin;
	private static ResourceBundle fgResourceBundle;
	private static PDOMManager fgPDOMManager;

	private IPathEntryVariableManager fPathEntryVariableManager;
	private CBuildConfigurationManager fBuildConfigManager;
	private final Map<IProject, IScannerInfoProvider> fScannerInfoProviders = new HashMap<>();

	public CCorePlugin() {
		fgCPlugin = this;
	}

	public static CCorePlugin getDefault() {
		return fgCPlugin;
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		fgCPlugin = this;
		// the core build's managers, which the served internals look up as services
		fBuildConfigManager = new CBuildConfigurationManager();
		context.registerService(ICBuildConfigurationManager.class, fBuildConfigManager, null);
		context.registerService(IToolChainManager.class, new ToolChainManager(), null);
		// the project description manager also starts the descriptor manager; its post-startup job reads the open projects
		Job postStartup = CProjectDescriptionManager.getInstance().startup();
		if (postStartup != null) {
			postStartup.schedule();
		}
		Job indexerStartup = ((PDOMManager) getIndexManager()).startup();
		if (indexerStartup != null) {
			indexerStartup.schedule();
		}
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		try {
			if (fgPDOMManager != null) {
				fgPDOMManager.shutdown();
			}
			CProjectDescriptionManager.getInstance().shutdown();
			if (fBuildConfigManager != null) {
				fBuildConfigManager.dispose();
			}
			if (fPathEntryVariableManager instanceof CdtVarPathEntryVariableManager) {
				((CdtVarPathEntryVariableManager) fPathEntryVariableManager).shutdown();
			}
		} finally {
			super.stop(context);
		}
	}

	// ---- the served members: version, status and logging ----

	/** The version of the running CDT core bundle; null outside the platform. */
	public static Version getCDTFeatureVersion() {
		CCorePlugin plugin = getDefault();
		return plugin != null && plugin.getBundle() != null ? plugin.getBundle().getVersion() : null;
	}

	public static IStatus createStatus(String msg) {
		return createStatus(msg, null);
	}

	public static IStatus createStatus(String msg, Throwable e) {
		return new Status(IStatus.ERROR, PLUGIN_ID, msg, e);
	}

	public static void log(String e) {
		log(createStatus(e));
	}

	public static void log(int severity, String msg) {
		log(new Status(severity, PLUGIN_ID, msg));
	}

	public static void logStackTrace(int severity, String msg) {
		log(new Status(severity, PLUGIN_ID, msg, new Exception()));
	}

	public static void log(String message, Throwable e) {
		log(createStatus(message, e));
	}

	public static void log(Throwable e) {
		if (e instanceof CoreException) {
			log(((CoreException) e).getStatus());
		} else {
			log(createStatus(e.getMessage() != null ? e.getMessage() : e.getClass().getName(), e));
		}
	}

	public static void log(IStatus status) {
		CCorePlugin plugin = getDefault();
		// Without a running plug-in the status goes to standard error, whereas CDT's own
		// log(IStatus) logs only through the running instance.
		if (plugin != null && plugin.getBundle() != null) {
			plugin.getLog().log(status);
		} else {
			System.err.println(status);
			if (status.getException() != null) {
				status.getException().printStackTrace();
			}
		}
	}

	// ---- messages ----

	public static String getResourceString(String key) {
		try {
			if (fgResourceBundle == null) {
				fgResourceBundle = ResourceBundle.getBundle(RESOURCE_BUNDLE);
			}
			return fgResourceBundle.getString(key);
		} catch (MissingResourceException e) {
			// A missing message or bundle gives the bare key here; CDT returns the key between
			// exclamation marks.
			return key;
		}
	}

	public static String getFormattedString(String key, String arg) {
		return MessageFormat.format(getResourceString(key), arg);
	}

	public static String getFormattedString(String key, String[] args) {
		return MessageFormat.format(getResourceString(key), (Object[]) args);
	}

	// ---- options: the plug-in's preferences ----

	/** The option's value: the preference of this plug-in, else its default; null if it has neither. */
	public static String getOption(String optionName) {
		return Platform.getPreferencesService().getString(PLUGIN_ID, optionName, null, null);
	}

	/** Every option with its value. */
	public static HashMap<String, String> getOptions() {
		HashMap<String, String> options = new HashMap<>();
		try {
			for (String key : DefaultScope.INSTANCE.getNode(PLUGIN_ID).keys()) {
				options.put(key, getOption(key));
			}
			for (String key : InstanceScope.INSTANCE.getNode(PLUGIN_ID).keys()) {
				options.put(key, getOption(key));
			}
		} catch (BackingStoreException e) {
			log(e);
		}
		return options;
	}

	// ---- the served managers ----

	/** The index manager; the served internals reach it through this method. */
	public static synchronized IIndexManager getIndexManager() {
		if (fgPDOMManager == null) {
			fgPDOMManager = new PDOMManager();
		}
		return fgPDOMManager;
	}

	public static IUserVarSupplier getUserVarSupplier() {
		return UserVarSupplier.getInstance();
	}

	public CoreModel getCoreModel() {
		return CoreModel.getDefault();
	}

	public IEnvironmentVariableManager getBuildEnvironmentManager() {
		return EnvironmentVariableManager.getDefault();
	}

	public ICdtVariableManager getCdtVariableManager() {
		return CdtVariableManager.getDefault();
	}

	/** The path entry variables: the workspace's CDT variables that hold paths, created on first use. */
	public synchronized IPathEntryVariableManager getPathEntryVariableManager() {
		if (fPathEntryVariableManager == null) {
			CdtVarPathEntryVariableManager manager = new CdtVarPathEntryVariableManager();
			manager.startup();
			fPathEntryVariableManager = manager;
		}
		return fPathEntryVariableManager;
	}

	public ICDescriptorManager getCDescriptorManager() {
		return CConfigBasedDescriptorManager.getInstance();
	}

	public ICDescriptor getCProjectDescription(IProject project) throws CoreException {
		return getCDescriptorManager().getDescriptor(project);
	}

	public ICDescriptor getCProjectDescription(IProject project, boolean create) throws CoreException {
		return getCDescriptorManager().getDescriptor(project, create);
	}

	public ICProjectDescriptionManager getProjectDescriptionManager() {
		return CProjectDescriptionManager.getInstance();
	}

	public ICProjectDescription getProjectDescription(IProject project) {
		return CProjectDescriptionManager.getInstance().getProjectDescription(project);
	}

	public ICProjectDescription getProjectDescription(IProject project, boolean write) {
		return CProjectDescriptionManager.getInstance().getProjectDescription(project, write);
	}

	public void setProjectDescription(IProject project, ICProjectDescription des) throws CoreException {
		CProjectDescriptionManager.getInstance().setProjectDescription(project, des);
	}

	public void setProjectDescription(IProject project, ICProjectDescription des, boolean force, IProgressMonitor monitor)
			throws CoreException {
		CProjectDescriptionManager.getInstance().setProjectDescription(project, des, force, monitor);
	}

	/** A service of the running framework; null where none is registered or outside the framework. */
	public static <T> T getService(Class<T> service) {
		CCorePlugin plugin = getDefault();
		BundleContext context = plugin != null && plugin.getBundle() != null ? plugin.getBundle().getBundleContext() : null;
		if (context == null) {
			return null;
		}
		ServiceReference<T> ref = context.getServiceReference(service);
		return ref != null ? context.getService(ref) : null;
	}

	// ---- binary parsers ----

	/**
	 * The binary parser contributed to the BinaryParser extension point under the id; null if there is
	 * none or it cannot be created.
	 */
	public IBinaryParser getBinaryParser(String id) throws CoreException {
		IExtensionPoint point = Platform.getExtensionRegistry().getExtensionPoint(PLUGIN_ID, BINARY_PARSER_SIMPLE_ID);
		IExtension extension = point != null ? point.getExtension(id) : null;
		if (extension != null) {
			for (IConfigurationElement element : extension.getConfigurationElements()) {
				for (IConfigurationElement run : element.getChildren("run")) { //$NON-NLS-1$
					return (IBinaryParser) run.createExecutableExtension("class"); //$NON-NLS-1$
				}
			}
		}
		// An unknown parser id gives null here, whereas CDT's getBinaryParser throws a
		// CoreException for it.
		return null;
	}

	/** The parser for projects that name none: the ELF parser. */
	public IBinaryParser getDefaultBinaryParser() throws CoreException {
		return getBinaryParser(DEFAULT_BINARY_PARSER_UNIQ_ID);
	}

	/** The binary parsers the project's default settings configuration names; none for a project without CDT settings. */
	public ICConfigExtensionReference[] getDefaultBinaryParserExtensions(IProject project) throws CoreException {
		ICProjectDescription description = getProjectDescription(project, false);
		ICConfigurationDescription configuration = description != null ? description.getDefaultSettingConfiguration() : null;
		return configuration != null ? configuration.get(BINARY_PARSER_UNIQ_ID) : new ICConfigExtensionReference[0];
	}

	/** The content type of the file name, by the project's own content-type settings where it has them. */
	public static IContentType getContentType(IProject project, String filename) {
		return CContentTypes.getContentType(project, filename);
	}

	public boolean isNewStyleProject(IProject project) {
		return CProjectDescriptionManager.getInstance().isNewStyleProject(project);
	}

	/**
	 * The provider of the include paths and macros the parser uses for the project's files: the language settings
	 * providers where the project enables them, else the provider its configurations name, else the path entries. Kept
	 * per project until {@link #resetCachedScannerInfoProvider(IProject)}.
	 */
	public IScannerInfoProvider getScannerInfoProvider(IProject project) {
		synchronized (fScannerInfoProviders) {
			IScannerInfoProvider provider = fScannerInfoProviders.get(project);
			if (provider == null) {
				if (ScannerDiscoveryLegacySupport.isLanguageSettingsProvidersFunctionalityEnabled(project)) {
					provider = new LanguageSettingsScannerInfoProvider();
				} else if (isNewStyleProject(project)) {
					provider = new ScannerInfoProviderProxy(project);
				} else {
					provider = ScannerProvider.getInstance();
				}
				fScannerInfoProviders.put(project, provider);
			}
			return provider;
		}
	}

	public void resetCachedScannerInfoProvider(IProject project) {
		synchronized (fScannerInfoProviders) {
			fScannerInfoProviders.remove(project);
		}
	}

	/**
	 * The console builds write to: the one contributed to the CBuildConsole extension point with the id that the
	 * system property org.eclipse.cdt.core.console names (without it, the one contributed without an id, the
	 * workbench's), else one on the process's standard streams.
	 */
	public IConsole getConsole() {
		String consoleId = System.getProperty("org.eclipse.cdt.core.console"); //$NON-NLS-1$
		IConfigurationElement[] elements = Platform.getExtensionRegistry() != null
				? Platform.getExtensionRegistry().getConfigurationElementsFor(PLUGIN_ID, BUILD_CONSOLE_SIMPLE_ID)
				: new IConfigurationElement[0];
		for (IConfigurationElement element : elements) {
			String id = element.getAttribute("id"); //$NON-NLS-1$
			if (consoleId == null ? id != null : !consoleId.equals(id)) {
				continue;
			}
			try {
				return (IConsole) element.createExecutableExtension("class"); //$NON-NLS-1$
			} catch (CoreException e) {
				log(e);
			}
		}
		return new SystemBuildConsole();
	}

	// ---- C and C++ projects ----

	/**
	 * Creates and opens the project from the description (when it does not exist yet), gives it the C nature and makes
	 * the project type with the given id its owner.
	 */
	public IProject createCProject(IProjectDescription description, IProject projectHandle, IProgressMonitor monitor,
			String projectID) throws CoreException {
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}
		if (!projectHandle.exists()) {
			projectHandle.create(description, monitor);
		}
		if (!projectHandle.isOpen()) {
			projectHandle.open(monitor);
		}
		CProjectNature.addCNature(projectHandle, monitor);
		if (projectID != null) {
			getCDescriptorManager().configure(projectHandle, projectID);
		}
		return projectHandle;
	}

	/** Adds the C++ nature to a C project. */
	public void convertProjectFromCtoCC(IProject projectHandle, IProgressMonitor monitor) throws CoreException {
		if (projectHandle != null && projectHandle.hasNature(CProjectNature.C_NATURE_ID)
				&& !projectHandle.hasNature(CCProjectNature.CC_NATURE_ID)) {
			CCProjectNature.addCCNature(projectHandle, monitor);
		}
	}

	/**
	 * Turns an existing project into a C++ project owned by the project type with the given id: a project without the C
	 * nature gets it and the owner, a C project changes its owner; then the C++ nature.
	 */
	public void convertProjectToCC(IProject projectHandle, IProgressMonitor monitor, String projectID) throws CoreException {
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}
		if (!projectHandle.hasNature(CProjectNature.C_NATURE_ID)) {
			CProjectNature.addCNature(projectHandle, monitor);
			if (projectID != null) {
				getCDescriptorManager().configure(projectHandle, projectID);
			}
		} else if (projectID != null) {
			getCDescriptorManager().convert(projectHandle, projectID);
		}
		convertProjectFromCtoCC(projectHandle, monitor);
	}
}
