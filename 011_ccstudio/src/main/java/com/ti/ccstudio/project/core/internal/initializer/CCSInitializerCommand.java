/*
 * Stores and reads CCS-specific project-creation arguments in a string-keyed map, alongside the
 * keys handled by CTIInitializerCommand. createArguments builds the map from a device and tool
 * settings, delegating the common entries to the inherited overload. Typed static getter and
 * setter pairs then each read or write one key. Because the getters cast whatever is stored, each
 * key must be written through its matching setter.
 */
package com.ti.ccstudio.project.core.internal.initializer;

import com.ti.ccstudio.devicemodel.Device;
import com.ti.ccstudio.devicemodel.RealDevice;
import com.ti.ccstudio.system.setup.SystemSetupWriter;
import com.ti.common.core.ICommonTypes;
import com.ti.common.project.core.OutputTypeReference;
import com.ti.common.project.core.Version;
import com.ti.common.project.core.internal.initializer.CTIInitializerCommand;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IPath;

public class CCSInitializerCommand extends CTIInitializerCommand {
	
	// Constants
	private static final String ARG__DEVICE = "DEVICE"; //$NON-NLS-1$
	private static final String ARG__CONNECTION = "CONNECTION"; //$NON-NLS-1$
	private static final String ARG__LINKER_COMMAND_FILE = "LINKER_COMMAND_FILE"; //$NON-NLS-1$
	private static final String ARG__RUNTIME_SUPPORT_LIBRARY = "RUNTIME_SUPPORT_LIBRARY"; //$NON-NLS-1$
	private static final String ARG__CREATE_SLAVE_PROJECTS = "CREATE_SLAVE_PROJECTS"; //$NON-NLS-1$
	private static final String ARG__IGNORE_DEFAULT_DEVICE_SETTINGS = "IGNORE_DEFAULT_DEVICE_SETTINGS"; //$NON-NLS-1$
	// -----------------------------------------------------------------------------------------------------------------
	
	
	// Static Methods
	public static Map<String, Object> createArguments(OutputTypeReference outputType, Device device, ICommonTypes.Endianness endianness, Version codegenToolVersion, ICommonTypes.OutputFormat outputFormat){
		
		Map<String, Object> retVal = new HashMap<String, Object>();
		
		// With a null device, no common entries are added, leaving a map whose only entry is
		// DEVICE mapped to null.
		if(device != null){
			// The part number is passed only for a RealDevice; other devices pass null, together
			// with isReal false.
			retVal.putAll(createArguments(outputType, device.getISAFamily().toCommonType(),
					device.toCommonType(), device.getId(), device.isReal() ? ((RealDevice)device).getPartNumber() : null, 
					device.isReal(), endianness, codegenToolVersion, outputFormat));
		}
		
		// This runs even when device is null, so the DEVICE key is always present.
		setDevice(device, retVal);
		
		return retVal;
	}
	
	public static Map<String, Object> createArguments(OutputTypeReference outputType, Device device, ICommonTypes.Endianness endianness, 
			Version codegenToolVersion, ICommonTypes.OutputFormat outputFormat, URI linkerCommandFile, URI runtimeSupportLibrary){

		// Builds the base map first, then adds the two paths on top, where they overwrite any
		// entries under the same keys.
		Map<String, Object> retVal = createArguments(outputType, device, endianness, codegenToolVersion, outputFormat);
		
		// URIs are converted to IPath through CTIProjectCoreUtils.asPath before storing, matching
		// the IPath casts in the getters.
		setLinkerCommandFile(CTIProjectCoreUtils.asPath(linkerCommandFile), retVal);
		setRuntimeSupportLibrary(CTIProjectCoreUtils.asPath(runtimeSupportLibrary), retVal);
		
		return retVal;
	}

	
	public static Device getDevice(Map<String, ?> arguments){
		// A value of another type stored under this key makes the cast throw ClassCastException.
		return (Device)arguments.get(ARG__DEVICE);
	}
	
	public static void setDevice(Device device, Map<String, Object> arguments){
		arguments.put(ARG__DEVICE, device);
	}
	// -------------------------------------------------------
	
	
	public static SystemSetupWriter.SetupItem getConnection(Map<String, ?> arguments){
		return (SystemSetupWriter.SetupItem) arguments.get(ARG__CONNECTION);
	}
	
	public static void setConnection(SystemSetupWriter.SetupItem connection, Map<String, Object> arguments){
		arguments.put(ARG__CONNECTION, connection);
	}
	// -------------------------------------------------------
	
	public static IPath getLinkerCommandFile(Map<String, ?> arguments) {
		return (IPath) arguments.get(ARG__LINKER_COMMAND_FILE);
	}
	
	public static void setLinkerCommandFile(IPath linkerCommandFile, Map<String, Object> arguments) {
		arguments.put(ARG__LINKER_COMMAND_FILE, linkerCommandFile);
	}
	// -------------------------------------------------------
	
	
	public static IPath getRuntimeSupportLibrary(Map<String, ?> arguments) {
		return (IPath) arguments.get(ARG__RUNTIME_SUPPORT_LIBRARY);
	}
		
	public static void setRuntimeSupportLibrary(IPath runtimeSupportLibrary, Map<String, Object> arguments) {
		arguments.put(ARG__RUNTIME_SUPPORT_LIBRARY, runtimeSupportLibrary);
	}
	// -------------------------------------------------------
	
	
	public static Set<String> getCreateSlaveProjects(Map<String, ?> arguments){
		// The cast is unchecked, so the set's element type is not verified here.
		return (Set<String>) arguments.get(ARG__CREATE_SLAVE_PROJECTS);
	}
		
	public static void setCreateSlaveProjects(Set<String> slaveDirectiveProjects, Map<String, Object> arguments){
		arguments.put(ARG__CREATE_SLAVE_PROJECTS, slaveDirectiveProjects);
	}
	// -------------------------------------------------------
	
	public static boolean getIgnoreDefaultDeviceSettings(Map<String, ?> arguments){
		// The value is stored as a String; a missing key gives null, which parseBoolean reads as
		// false.
		return Boolean.parseBoolean((String)arguments.get(ARG__IGNORE_DEFAULT_DEVICE_SETTINGS));
	}
		
	public static void setIgnoreDefaultDeviceSettings(boolean ignoreDefaultDeviceSettings, Map<String, Object> arguments){
		// Stored as "true" or "false" so that the String cast in the getter succeeds.
		arguments.put(ARG__IGNORE_DEFAULT_DEVICE_SETTINGS, Boolean.toString(ignoreDefaultDeviceSettings));
	}
}

// -- D O C U M E N T A T I O N -- //
/**
 * <b>Overview</b>
 *
 * CCS project specific extension to {@link CTIInitializerCommand}. See that
 * class for details.
 */
