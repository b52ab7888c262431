package com.ti.ccstudio.debug.launch;

import com.ti.ccstudio.core.target.config.TargetConfigurationManager;
import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.devicemodel.Device;
import com.ti.ccstudio.devicemodel.ISAFamily;
import com.ti.ccstudio.devicemodel.RealDevice;
import com.ti.ccstudio.project.core.internal.settings.CCSProjectSettings;
import com.ti.ccstudio.project.core.util.ProjectCoreUtils;
import com.ti.ccstudio.system.setup.SystemSetupWriter;
import com.ti.common.project.core.OutputType;
import com.ti.common.project.core.OutputTypeReference;
import com.ti.common.project.core.internal.events.AProjectStateAdapter;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;

/**
 * This is a helper class, to keep track of project "device" and "connection"
 * properties that are related to target configuration file, and when
 * necessary, create a new target configuration file for the project.
 */
public class TargetConfigTracker extends AProjectStateAdapter {

	/**
	 * Last seen device and connection for each loaded project; they are compared by identity to
	 * detect changes.
	 */
	private final Map<IProject, Device> currentProjectDevices = 
			new HashMap<IProject, Device>();
	private final Map<IProject, SystemSetupWriter.SetupItem> currentProjectConnections =
			new HashMap<IProject, SystemSetupWriter.SetupItem>();
	
	public TargetConfigTracker() {
	    TargetConfigurationManager mgr = TargetConfigurationManager.INSTANCE;
	    mgr.addListener(new TargetConfigurationManager.ITargetConfigurationManagerListener() {

			@Override
			public void activeConfigFileChanged(IProject project,
					IPath configSettingsPath) {
	            // A project whose active file differs by name from its managed file is marked
	            // manual, so automatic creation no longer replaces the user's choice.
	            IPath defaultCfgPath = 
	            		ProjectCoreUtils.getManagedTargetConfigurationFilePath(project, null);
	            // With no managed path there is nothing to compare against, and the manual flag is
	            // left as it is.
	            if (defaultCfgPath == null) return;
	            if (defaultCfgPath.lastSegment().equals(configSettingsPath.lastSegment())) return;
	    	    CCSProjectSettings.setIsTargetConfigurationManual(project, true);
			}

			@Override
			public void defaultConfigFileChanged(IPath configSettingsPath) { }

			@Override
			public void fileRenamed(IPath oldPath, IPath newPath) { }
	    	
	    });	
	}

	/**
	 * Initialize internal record of the project content.
	 */
	@Override
	public void onProjectLoaded(ICProjectDescription projdesc) {
		if (projdesc == null) return;
		IProject p = projdesc.getProject();
		if (p == null) return;
		// The records are taken before creation so later configuration events compare against the
		// state at load time.
		currentProjectDevices.put(p, ProjectCoreUtils.getDevice(p));
		currentProjectConnections.put(p, CCSProjectSettings.getConnection(p));
		createIfNeeded(p);
	}

	/**
	 * Clean up the internal record of the project content.
	 */
	@Override
	public void onProjectUnloaded(IProject proj) throws CoreException {
		currentProjectDevices.remove(proj);
		currentProjectConnections.remove(proj);
	}

	/**
	 * Check the target configuration creation preference; returns true if it
	 * is set to "auto" or the plug-in has no symbolic name.
	 */
    private static boolean preferToCreate() {
    	String s = CCSDebugPlugin.getDefault().getBundle().getSymbolicName();
    	// A plug-in without a symbolic name has no preference node, so creation defaults to
    	// enabled.
    	if (s == null) return true;
    	String prefValue = Platform.getPreferencesService().getString(s,
    				"projectCreateTargetConfiguration", "", null);
    	if ("auto".equals(prefValue)) return true;
    	return false;
    }	
    
	private static void createIfNeeded(IProject p) {
		// The preference is checked first; when creation is on, a manual target configuration
		// still blocks it.
		if (!preferToCreate()) return;

		if (CCSProjectSettings.isTargetConfigurationManual(p)) return;
		
    	createTargetConfigurationFile(p, null);
	}	
	
	/**
	 * Create a new target configuration file, add it to a project, and set it to be
	 * the active target configuration of the project.
	 * <p>
	 * If no target configuration file path is specified, a managed file path
	 * is used.
	 * 
	 * @param project project hosting the target configuration file
	 * @param cfgFilePath use null for managed file creation, or specify
	 *                    a location for the newly program-generated file
	 * 
	 * @return location to the newly created file; null otherwise
	 * 
	 * @see TargetConfigurationManager
	 */
	public static IPath createTargetConfigurationFile(IProject project, IPath cfgFilePath) {
		try {
			OutputTypeReference outputType = CTIProjectCoreUtils.getOutputType(project);
			if (outputType == null) return null;
			
			// Only executable output types get a target configuration file.
			if (!outputType.isSubTypeOf(OutputType.EXECUTABLE)) {
				// We only manage target configuration file for executable
				return null;
			}
			
			Device projectDevice = ProjectCoreUtils.getDevice(project);
			if (projectDevice == null || !projectDevice.isReal()) {
				// Create/update project config cfg only when we have a real device
				return null;
			}
			
			ISAFamily family = projectDevice.getISAFamily();
			if (family == null)
			{
				return null;
			}
			
			// make sure we have an active board or device chosen for the 
			// real device
			RealDevice realDevice = (RealDevice)(Object)projectDevice;
			
			SystemSetupWriter.SetupItem boardOrDevice = realDevice.getSetupItem();
			if (boardOrDevice == null) return null;

            SystemSetupWriter.SetupItem connection =  CCSProjectSettings.getConnection(project);
            // A connection set on the project wins; otherwise the device picks one from the
            // connections its ISA supports for its setup item.
            if (connection == null)
            {
                // Fall back to the device's default supported connection
                connection = realDevice.pickDefaultConnection(
                        realDevice.getISA().getSupportedConnections(realDevice.getSetupItem()));
            }
            
            if (connection == null) return null;

			if (cfgFilePath == null) {
				// Ask for managed file if none given.
				cfgFilePath = ProjectCoreUtils.getManagedTargetConfigurationFilePath(project, null, true);
				if (cfgFilePath == null) return null;
			}

			//1. Create file
	        TargetConfigurationManager.INSTANCE.createNewConfiguration(
	        		project, cfgFilePath, connection, boardOrDevice);
	        
	        //2. Add it to project setting file
	        TargetConfigurationManager.INSTANCE.setActiveTargetConfigurationProperty(project, cfgFilePath.toString());
	        
	        //3. And return the resulting file absolute path
	        return project.getLocation().append(cfgFilePath);
		}
		catch (Exception e) {
			// Any failure is logged and gives null, the same result as the early exits.
			CCSDebugPlugin.log(e);
		}

		return null;
    }

    /**
     * Updates the records as a side effect, so a change is reported only once; both checks always
     * run, so both records stay current.
     */
    private boolean hasDeviceOrConnectionChanged(IProject p) {
		boolean changed = false;

		// If device has changed, consider it a change.
		Device device = ProjectCoreUtils.getDevice(p);
		// Identity comparison: an equal but newly built Device still counts as a change.
		if (device != currentProjectDevices.get(p)) {
			currentProjectDevices.put(p, device);
			changed = true;
		}

		// If connection has changed, consider it a change.
		SystemSetupWriter.SetupItem connection = CCSProjectSettings.getConnection(p);
		if (connection != currentProjectConnections.get(p)) {
			currentProjectConnections.put(p, connection);
			changed = true;
		}

		return changed;
    }
    
    @Override
    public void onActiveConfigurationChanged(ICProjectDescription projdesc,
    		ICConfigurationDescription newActiveCfgDesc,
    		ICConfigurationDescription oldActiveCfgDesc) {
    	if (projdesc == null || newActiveCfgDesc == null) {
    		return;
    	}
    	
    	IProject p = projdesc.getProject();
    	if (p == null) return;
    	
    	// If current device/connection does not change, no action is needed.
    	if (!hasDeviceOrConnectionChanged(p)) {
    		return;
    	}
    	
    	createIfNeeded(p);
    }
    
    @Override
    public void onConfigurationModified(ICProjectDescription projdesc,
    		ICConfigurationDescription cfgdesc) {
    	if (projdesc == null || cfgdesc == null) {
    		return;
    	}
    	
    	IProject p = projdesc.getProject();
    	if (p == null) return;

    	// If current config is not active one, no action is needed.
    	if (!cfgdesc.isActive()) {
    		return;
    	}
    	
    	// If current device/connection does not change, no action is needed.
    	if (!hasDeviceOrConnectionChanged(p)) {
    		return;
    	}
    	
    	createIfNeeded(p);
    }
}
