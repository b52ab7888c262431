package com.ti.ccstudio.debug.launch;

import com.ti.ccstudio.debug.CCSDebugPlugin;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;

/**
 * This program will manage to handle Launches for CCS
 * 
 */
public class LaunchConfigurationFactory {

	/**
	 * Shared instance; the class holds no state of its own, so every caller sees the same launch
	 * manager view.
	 */
	public static LaunchConfigurationFactory INSTANCE = new LaunchConfigurationFactory();
	public static String CCS_LAUNCH_CONFIG_TYPE_DEVICE = "com.ti.ccstudio.debug.launchType.device.debugging";
	public static String CCS_LAUNCH_CONFIG_TYPE_OS = "com.ti.ccstudio.debug.launchType.os.debugging";

	/*
	 * Launch name holder for GUI Composer, non-exposed to outside of methods in
	 * here.
	 */
	private static final String GC_INTERNAL_LAUNCH_NAME = "GUIComposer";

	/*
	 * Launch configuration folder holder for top-level project.
	 */
	private static final String PROJECT_LAUNCH_FOLDER = ".launches";

	/**
	 * @param name
	 *            Launch name
	 * @param targetConfigLocation
	 *            Launch configurations for the associated targetConfig
	 * @param createIfDoesntExist
	 *            create a configuration if one doesn't already exist
	 * @param cause
	 * @return null if launch configuration could not be found
	 */
	public ILaunchConfiguration[] getLaunchConfiguration(String name, IPath targetConfigLocation,
			boolean createIfDoesntExist, LaunchValidationException[] cause) {

		// check parameters
		if (name == null) {
			return null;
		}
		// An empty name or empty target path gives null rather than an empty array, so callers
		// cannot tell bad input from a failed lookup.
		if ((name.length() == 0) || (targetConfigLocation == null) || targetConfigLocation.isEmpty()) {
			return null;
		}

		List<ILaunchConfiguration> ccsDeviceConfigs = getCCSLaunches(CCS_LAUNCH_CONFIG_TYPE_DEVICE);

		// The first matching configuration wins; later ones with the same name prefix and target
		// file are ignored.
		for (ILaunchConfiguration launchConfig : ccsDeviceConfigs) {
			// search for a config for the exact target config file
			if (targetConfigMatchesLaunchConfig(name, targetConfigLocation, launchConfig)) {
				return new ILaunchConfiguration[] { launchConfig };
			}
		}
		// if no existing launch configuration found
		if (createIfDoesntExist) {
			ILaunchConfiguration launchConfig = createConfiguration(name, targetConfigLocation, cause);
			if (launchConfig != null) {
				return new ILaunchConfiguration[] { launchConfig };
			}
			return null;
		} else {
			// just check if a launch config can be created
			boolean canBeCreated = canCreateConfiguration(name, targetConfigLocation, cause);
			// An empty array means "none exists but one could be made", distinct from null, which
			// means it cannot be made.
			if (canBeCreated)
				return new ILaunchConfiguration[] {};
			else
				return null;
		}

	}

	/**
	 * Retrieves GUI composer launch configuration, generating one for input
	 * scripts when necessary.
	 * 
	 * @param info
	 *            ScriptedLaunchInfo used to generate GUI Composer launch
	 *            configuration
	 * @param cause
	 *            (OUTPUT) Exception thrown if there is any failure; can be null
	 * @return null if launch configuration could not be found or generated
	 */
	public ILaunchConfiguration getScriptedLaunchConfig(ScriptedLaunchInfo info, LaunchValidationException[] cause) {
		ILaunchConfiguration config = null;

		List<ILaunchConfiguration> ccsDeviceConfigs = getCCSLaunches(CCS_LAUNCH_CONFIG_TYPE_DEVICE);

		// Only the first configuration named GUIComposer is deleted, because the loop breaks after
		// it even if deletion failed.
		for (ILaunchConfiguration launchConfig : ccsDeviceConfigs) {
			// only one GUI Composer launch is kept.
			// Delete any launch config that was generated before and generate a
			// new
			// one by replacing with the specified config file and scripts.
			if (launchConfig.getName().equals(GC_INTERNAL_LAUNCH_NAME)) {
				try {
					launchConfig.delete();
				} catch (CoreException e) {
					// A failed delete is reported through cause but does not stop the method;
					// creation is still attempted under the same name.
					if (cause != null && cause.length > 0) {
						cause[0] = new LaunchValidationException(
								LaunchValidationException.AttributeError.LAUNCH_CONFIG_CANNOT_BE_DELETED, e);
					}
				}
				break;
			}
		}

		// Creation can overwrite cause, so a delete failure recorded above may be replaced by a
		// later validation error.
		config = createConfiguration(GC_INTERNAL_LAUNCH_NAME, new Path(info.getConfigFile()), cause);

		if (config == null) {
			return null;
		}

		try {
			// mark launch config as based on GUI Composer scripts
			ILaunchConfigurationWorkingCopy workingCopy = config.getWorkingCopy();
			// set launch script to open project
			AttributeUtil.set(workingCopy, "com.ti.ccstudio.debug.debugModel.ATTR_LAUNCH_SCRIPT", info.getScriptFile());
			AttributeUtil.set(workingCopy, "com.ti.ccstudio.debug.debugModel.ATTR_LAUNCH_SCRIPT_BASED", true);

			CCSLaunchConfigWorkingCopy lcwc = new CCSLaunchConfigWorkingCopy(workingCopy);
			lcwc.setScriptVars(info.getScriptVars());

			// set terminate script if a script to shutdown projects exists
			String endScript = new Path(info.getScriptFile()).removeLastSegments(1).append("appEndScript.js")
					.toOSString();
			if ((new File(endScript)).exists()) {
				AttributeUtil.set(workingCopy, "com.ti.ccstudio.debug.debugModel.ATTR_TERMINATE_SCRIPT", endScript);
			}
			// Attributes are only persisted here; if an earlier step throws, the saved
			// configuration is still returned without them.
			workingCopy.doSave();
		} catch (CoreException e) {
			// does not want to handle
			if (cause != null && cause.length > 0) {
				cause[0] = new LaunchValidationException(
						LaunchValidationException.AttributeError.LAUNCH_CONFIG_CANNOT_BE_CHANGED, e);
			}
		}

		return config;
	}

	/**
	 * 
	 * @param project
	 *            The project for get the launches based on the name
	 * @param createIfDoesntExist
	 *            create a configuration if one doesn't already exist
	 * @param cause
	 * @return null if launch configuration could not be found
	 */
	public ILaunchConfiguration[] getLaunchConfiguration(IProject project, boolean createIfDoesntExist,
			LaunchValidationException[] cause) {
		// Uses the initial CPU prompt mode when the caller gives no status code.
		return getLaunchConfiguration(project, createIfDoesntExist, cause,
				CCSLaunchConfigWorkingCopy.ID_PROMPT_SELECT_CPUS_INITIAL);
	}

	/**
	 * 
	 * @param project
	 *            The project for get the launches based on the name
	 * @param createIfDoesntExist
	 *            create a configuration if one doesn't already exist
	 * @param cause
	 * @param statusCode
	 *            it is used to specify how launch configuration will be created
	 *            for multiple CPU device
	 * @return null if launch configuration could not be found
	 */
	public ILaunchConfiguration[] getLaunchConfiguration(IProject project, boolean createIfDoesntExist,
			LaunchValidationException[] cause, int statusCode) {

		// check parameters
		if (project == null || !project.isAccessible()) {
			return null;
		}

		List<ILaunchConfiguration> ccsDeviceConfigs = getCCSLaunches(CCS_LAUNCH_CONFIG_TYPE_DEVICE);

		for (ILaunchConfiguration launchConfig : ccsDeviceConfigs) {
			// search for a config named after the project
			if (launchConfig.getName().equals(project.getName())) {
				return new ILaunchConfiguration[] { launchConfig };
			}
		}
		// if no existing launch configuration found
		if (createIfDoesntExist) {
			// New project launches are stored as files in the project's .launches folder rather
			// than in workspace metadata.
			IFolder folder = project.getFolder(PROJECT_LAUNCH_FOLDER);
			if (!folder.exists()) {
				try {
					// Create launch folder
					folder.create(true, true, null);
				} catch (CoreException e) {
					// Cannot create needed launch folder to set launch file
					// location
					if (cause != null && cause.length > 0) {
						cause[0] = new LaunchValidationException(
								LaunchValidationException.AttributeError.LAUNCH_CONFIG_FOLDER_CANNOT_BE_CREATED,
								project.getName(), PROJECT_LAUNCH_FOLDER);
					}
					// Without the folder there is no place to save the configuration, so creation
					// stops here.
					return null;
				}
			}
			ILaunchConfiguration launchConfig = createConfiguration(project.getName(), project, folder, null, cause,
					statusCode);
			if (launchConfig != null) {
				return new ILaunchConfiguration[] { launchConfig };
			}
			return null;
		} else {

			// just check if a launch config can be created
			boolean canBeCreated = canCreateConfiguration(project, cause);
			if (canBeCreated)
				return new ILaunchConfiguration[] {};
			else
				return null;
		}
	}

	/*
	 * Builds the launch name for the given project and .out file; returns null
	 * if either is missing or not accessible.
	 */
	private String constructLaunchName(IProject project, IFile outFile) {
		// Either argument being null or inaccessible yields null, which the caller treats as "no
		// configuration".
		if (project == null || !project.isAccessible()) {
			return null;
		}

		if (outFile == null || !outFile.isAccessible()) {
			return null;
		}

		// Set top level name as the top project name.
		String firstName = project.getName();

		// Second level is the folder that contains .out file
		String middleName = outFile.getParent().getName();

		// Last level is the actual .out file name.
		String lastName = outFile.getName();

		String fullName;

		/*
		 * When top level folder has .out file, then pick the project
		 * folderName_outFileName to display. When top level folder does not have
		 * .out file, we want to know where .out file comes from, therefore we
		 * need to concatenate folderName to .out file name, which gives projectName_
		 * folderName_outFileName
		 */
		if (middleName.equals(firstName)) {
			fullName = firstName + "_" + lastName;
		} else {
			fullName = firstName + "_" + middleName + "_" + lastName;
		}

		return fullName;
	}

	/*
	 * An overloaded function with two extra fields: project and outFile
	 */
	public ILaunchConfiguration[] getLaunchConfiguration(IProject project, IFile outFile,
			LaunchValidationException[] cause) {
		// check parameters
		String configName = constructLaunchName(project, outFile);
		// Unlike the other lookups, this one always creates a configuration when none matches.
		if (configName == null) {
			return null;
		}

		List<ILaunchConfiguration> ccsDeviceConfigs = getCCSLaunches(CCS_LAUNCH_CONFIG_TYPE_DEVICE);

		for (ILaunchConfiguration launchConfig : ccsDeviceConfigs) {
			// search for a config with the constructed name
			if (launchConfig.getName().equals(configName)) {
				return new ILaunchConfiguration[] { launchConfig };
			}
		}
		// if no existing launch configuration found

		String outFilePath = outFile.getRawLocation().makeAbsolute().toOSString();
		IContainer container = outFile.getParent();
		// The configuration is saved in the folder holding the .out file.
		ILaunchConfiguration launchConfig = createConfiguration(configName, project, container, outFilePath, cause,
				CCSLaunchConfigWorkingCopy.ID_PROMPT_SELECT_CPUS_INITIAL);
		if (launchConfig != null) {
			return new ILaunchConfiguration[] { launchConfig };
		}
		return null;
	}

	/**
	 * Returns an empty list, never null, when the launch manager fails; the failure is only
	 * logged.
	 */
	public List<ILaunchConfiguration> getCCSLaunches(String configType) {

		List<ILaunchConfiguration> ccsConfigs = new ArrayList<ILaunchConfiguration>();

		try {
			ILaunchConfiguration[] configs = getLaunchManager().getLaunchConfigurations();

			for (ILaunchConfiguration config : configs) {

				// filter out launch configurations of other types
				String typeId = config.getType().getIdentifier();
				if (typeId.equals(configType)) {
					ccsConfigs.add(config);
				}
			}

		} catch (CoreException e) {
			CCSDebugPlugin.log(e);
		}
		return ccsConfigs;
	}

	private boolean targetConfigMatchesLaunchConfig(String name, IPath targetConfigLocation,
			ILaunchConfiguration launchConfig) {
		// launch names may carry more text after the given name
		if (launchConfig.getName().startsWith(name)) {
			// search for an exact target config file match
			String launchTargetAttr = new CCSLaunchConfig(launchConfig).getTargetConfigFile();
			// Path equality compares segments, so separator style does not matter, but case and
			// relative versus absolute do.
			if (launchTargetAttr != null && new Path(launchTargetAttr).equals(targetConfigLocation)) {
				return true;
			}
		}
		return false;
	}

	private ILaunchManager getLaunchManager() {
		return DebugPlugin.getDefault().getLaunchManager();
	}

	private boolean canCreateConfiguration(String name, IPath targetConfigLocation, LaunchValidationException[] cause) {
		boolean canCreate = false;
		try {

			ILaunchConfigurationType configType = getLaunchManager()
					.getLaunchConfigurationType(CCS_LAUNCH_CONFIG_TYPE_DEVICE);
			// A null container makes this a local working copy; it is deleted after the probe
			// whatever the outcome.
			ILaunchConfigurationWorkingCopy wc = configType.newInstance(null, name);

			CCSLaunchConfigWorkingCopy ccslc = new CCSLaunchConfigWorkingCopy(wc);
			String filePath = targetConfigLocation.toOSString();
			try {
				ccslc.setTargetConfigFile(filePath);
				canCreate = true;
			} catch (LaunchValidationException e) {
				if (cause != null && cause.length > 0) {
					cause[0] = e;
				}
			}

			// cleanup temporary launch config
			wc.delete();

		} catch (CoreException e) {
			CCSDebugPlugin.log(e);
		}
		return canCreate;
	}

	private ILaunchConfiguration createConfiguration(String name, IPath targetConfigLocation,
			LaunchValidationException[] cause) {
		return createConfiguration(name, targetConfigLocation, false, cause);
	}

	private ILaunchConfiguration createConfiguration(String name, IPath targetConfigLocation, boolean scriptBased,
			LaunchValidationException[] cause) {
		ILaunchConfiguration config = null;
		try {

			ILaunchConfigurationType configType = getLaunchManager()
					.getLaunchConfigurationType(CCS_LAUNCH_CONFIG_TYPE_DEVICE);
			ILaunchConfigurationWorkingCopy wc = configType.newInstance(null, name);

			CCSLaunchConfigWorkingCopy ccslc = new CCSLaunchConfigWorkingCopy(wc);
			String filePath = targetConfigLocation.toOSString();
			try {
				// Save only after the target file validates; on failure the unsaved working copy
				// is discarded and null is returned.
				ccslc.setTargetConfigFile(filePath, scriptBased);
				config = wc.doSave();
			} catch (LaunchValidationException e) {
				if (cause != null && cause.length > 0) {
					cause[0] = e;
				}
				// cleanup temp launch config
				wc.delete();
			}
		} catch (CoreException e) {
			CCSDebugPlugin.log(e);
		}
		return config;
	}

	private boolean canCreateConfiguration(IProject project, LaunchValidationException[] cause) {
		boolean canCreate = false;
		try {
			ILaunchConfigurationType configType = getLaunchManager()
					.getLaunchConfigurationType(CCS_LAUNCH_CONFIG_TYPE_DEVICE);
			// The probe is placed in the project container but is never saved.
			ILaunchConfigurationWorkingCopy wc = configType.newInstance(project, project.getName());

			CCSLaunchConfigWorkingCopy ccslc = new CCSLaunchConfigWorkingCopy(wc);
			try {
				ccslc.setBasedOnProject(project, false);
				canCreate = true;
			} catch (LaunchValidationException e) {
				if (cause != null && cause.length > 0) {
					cause[0] = e;
				}
			}

			// cleanup temp launch config
			wc.delete();

		} catch (CoreException e) {
			CCSDebugPlugin.log(e);
		}
		return canCreate;
	}

	private ILaunchConfiguration createConfiguration(String configName, IProject project, IContainer contanier,
			String programPath, LaunchValidationException[] cause, int satusCode) {
		ILaunchConfiguration config = null;
		try {

			ILaunchConfigurationType configType = getLaunchManager()
					.getLaunchConfigurationType(CCS_LAUNCH_CONFIG_TYPE_DEVICE);
			// A null container leaves the configuration in workspace metadata instead of a project
			// folder.
			ILaunchConfigurationWorkingCopy wc = configType.newInstance(contanier, configName);

			CCSLaunchConfigWorkingCopy ccslc = new CCSLaunchConfigWorkingCopy(wc);
			try {
				ccslc.setBasedOnProject(project, satusCode, programPath);
				config = wc.doSave();
			} catch (LaunchValidationException e) {
				if (cause != null && cause.length > 0) {
					cause[0] = e;
				}
				// cleanup temp launch config
				wc.delete();
			}
		} catch (CoreException e) {
			CCSDebugPlugin.log(e);
		}
		return config;
	}

}
