package com.ti.ccstudio.core.target.config;

import com.ti.ccstudio.core.CCStudioPlugin;
import com.ti.ccstudio.core.PathManager;
import com.ti.ccstudio.system.setup.DefaultSystemSetupGenerator;
import com.ti.ccstudio.system.setup.HardwareDbException;
import com.ti.ccstudio.system.setup.SystemSetupReader;
import com.ti.ccstudio.system.setup.SystemSetupWriter.SetupItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Keeps track of the target configuration files: the workspace default one and the active one
 * of each project, and tells listeners when either changes.
 */
public class TargetConfigurationManager {

	/**
	 * Told when a default or active target configuration changes.
	 */
	public interface ITargetConfigurationManagerListener {
		void activeConfigFileChanged(IProject project, IPath configSettingsPath);

		void defaultConfigFileChanged(IPath configSettingsPath);

		void fileRenamed(IPath oldPath, IPath newPath);
	}

	/** The single instance */
	public static final TargetConfigurationManager INSTANCE = new TargetConfigurationManager();

	/** The folder that holds the user's target configurations */
	public static final IPath DEFAULT_CONFIG_DIR = PathManager.INSTANCE.getSystemSetupUserDir();

	/** The folder of a project that holds its target configurations */
	private static final String PROJECT_CONFIG_DIR = "targetConfigs"; //$NON-NLS-1$

	private static final String PREF__DEFAULT_CONFIG = "defaultTargetConfiguration"; //$NON-NLS-1$
	private static final String PREF__ACTIVE_CONFIG = "activeTargetConfiguration"; //$NON-NLS-1$

	/**
	 * Copy-on-write, so a listener may add or remove listeners while being notified, and notifying
	 * needs no lock.
	 */
	private final List<ITargetConfigurationManagerListener> listeners = new CopyOnWriteArrayList<ITargetConfigurationManagerListener>();

	private TargetConfigurationManager() {
	}

	/**
	 * Makes sure the folder of the user's target configurations exists.
	 */
	public void initialize() {
		// mkdirs leaves an existing folder alone; its result is ignored, so a folder that cannot
		// be created goes unreported here.
		DEFAULT_CONFIG_DIR.toFile().mkdirs();
	}

	public void addListener(ITargetConfigurationManagerListener listener) {
		listeners.add(listener);
	}

	public void removeListener(ITargetConfigurationManagerListener listener) {
		listeners.remove(listener);
	}

	/**
	 * @param targetConfigFile the absolute name of a target configuration file
	 * @return the CPUs and routers of the target configuration, named as the debugger names them;
	 *         empty when the file cannot be read
	 */
	public ArrayList<SystemSetupReader.Cpu> getTargets(String targetConfigFile) {
		try {
			// Creates the system setup writer on first use; the core plug-in must be active.
			return CCStudioPlugin.getDefault().getSystemSetupWriter().getListOfTargets(targetConfigFile);
		} catch (HardwareDbException e) {
			// The read error is dropped, so an empty list means either no CPUs or an unreadable
			// file.
			return new ArrayList<SystemSetupReader.Cpu>();
		}
	}

	/**
	 * @param targetConfigFile the absolute name of a target configuration file
	 * @param cpu a CPU of the target configuration, may be null
	 * @return the properties of the device that holds the CPU; empty when there are none or the
	 *         file cannot be read
	 */
	public Map<String, String> getDeviceProperties(String targetConfigFile, SystemSetupReader.Cpu cpu) {
		try {
			return CCStudioPlugin.getDefault().getSystemSetupWriter().getTargetDeviceProperties(targetConfigFile, cpu);
		} catch (HardwareDbException e) {
			// As with getTargets, an empty map means either no properties or an unreadable file.
			return new HashMap<String, String>();
		}
	}

	/**
	 * Checks a target configuration file.
	 *
	 * @param file the absolute name of the file
	 * @param errors receives the problems found
	 * @return true when the file can be read and has no problem
	 */
	public boolean isValidSystemSetupFile(String file, ArrayList<SystemSetupReader.ErrorReport> errors) {
		ArrayList<SystemSetupReader.ErrorReport> found;
		try {
			found = CCStudioPlugin.getDefault().getSystemSetupWriter().getErrorMessages(file);
		} catch (HardwareDbException e) {
			found = new ArrayList<SystemSetupReader.ErrorReport>();
			// A read failure becomes a single report carrying the exception's message, so the
			// caller always gets a reason.
			found.add(new SystemSetupReader.ErrorReport(e.getMessage(), null));
		}
		// Found problems are appended after any reports already in the list. The result depends
		// only on what this call found.
		errors.addAll(found);
		return found.isEmpty();
	}

	/**
	 * @return the workspace default target configuration file, or <code>null</code> if none is set
	 */
	public IPath getDefaultConfigFile() {
		String path = getInstancePreferences().get(PREF__DEFAULT_CONFIG, null);
		return path == null ? null : new Path(path);
	}

	/**
	 * Sets the workspace default target configuration file.
	 */
	public void setDefaultConfigFilePath(IPath path) {
		IEclipsePreferences prefs = getInstancePreferences();
		// path must not be null. It is stored and flushed before listeners are told, so they read
		// the new default. They are told even when the value is unchanged.
		prefs.put(PREF__DEFAULT_CONFIG, path.toString());
		flush(prefs);
		for (ITargetConfigurationManagerListener listener : listeners) {
			listener.defaultConfigFileChanged(path);
		}
	}

	/**
	 * @return the folder of the project's target configurations
	 */
	public IPath getTargetConfigurationLocation(IProject project) {
		return project.getLocation().append(PROJECT_CONFIG_DIR);
	}

	/**
	 * @return the project's active target configuration as stored, project relative or
	 *         absolute; <code>null</code> if none is set
	 */
	public String getActiveTargetConfigurationProperty(IProject project) {
		// Kept in the project's own settings, not in the workspace's.
		return new ProjectScope(project).getNode(CCStudioPlugin.PLUGIN_ID).get(PREF__ACTIVE_CONFIG, null);
	}

	/**
	 * Sets the project's active target configuration, project relative or absolute.
	 */
	public void setActiveTargetConfigurationProperty(IProject project, String path) {
		IEclipsePreferences prefs = new ProjectScope(project).getNode(CCStudioPlugin.PLUGIN_ID);
		if (path == null) {
			prefs.remove(PREF__ACTIVE_CONFIG);
		} else {
			prefs.put(PREF__ACTIVE_CONFIG, path);
		}
		flush(prefs);
		// Listeners get the resolved absolute path, not the stored string. After a removal that is
		// the workspace default, possibly null.
		IPath active = getActiveTargetConfiguration(project);
		for (ITargetConfigurationManagerListener listener : listeners) {
			listener.activeConfigFileChanged(project, active);
		}
	}

	/**
	 * @return the absolute path of the project's active target configuration, the workspace
	 *         default one when the project has none
	 */
	public IPath getActiveTargetConfiguration(IProject project) {
		// A null project or an unset property falls back to the workspace default.
		String property = project == null ? null : getActiveTargetConfigurationProperty(project);
		if (property == null) {
			return getDefaultConfigFile();
		}
		IPath path = new Path(property);
		// A relative path is taken from the project folder: targetConfigs/a.ccxml in a project at
		// /w/p gives /w/p/targetConfigs/a.ccxml.
		return path.isAbsolute() ? path : project.getLocation().append(path);
	}

	/**
	 * Writes a new target configuration for the connection and the board or device to the path
	 * (project relative or absolute) and refreshes the project; a failure is logged.
	 */
	public void createNewConfiguration(IProject project, IPath path, SetupItem connection, SetupItem boardOrDevice) {
		// Resolved as in getActiveTargetConfiguration; a relative path needs a project with a
		// location.
		IPath location = path.isAbsolute() ? path : project.getLocation().append(path);
		try {
			DefaultSystemSetupGenerator.createSystemSetup(location.toFile(), connection, boardOrDevice);
			// Refreshed so the workspace sees the new file; this is reached only when writing the
			// file succeeded.
			project.refreshLocal(IResource.DEPTH_INFINITE, null);
		} catch (HardwareDbException e) {
			CCStudioPlugin.log(e);
		} catch (CoreException e) {
			CCStudioPlugin.log(e);
		}
	}

	private IEclipsePreferences getInstancePreferences() {
		return InstanceScope.INSTANCE.getNode(CCStudioPlugin.PLUGIN_ID);
	}

	private void flush(IEclipsePreferences prefs) {
		// A failed write is logged; the value stays set in memory and callers still notify their
		// listeners.
		try {
			prefs.flush();
		} catch (BackingStoreException e) {
			CCStudioPlugin.log(e);
		}
	}
}
