package com.ti.ccstudio.project.core.internal.initializer;

import com.ti.ccstudio.core.internal.CCSNature;
import com.ti.ccstudio.devicemodel.Device;
import com.ti.ccstudio.project.core.internal.settings.CCSProjectSettings;
import com.ti.ccstudio.project.core.util.ProjectCoreUtils;
import com.ti.ccstudio.system.setup.SystemSetupWriter;
import com.ti.common.core.ICommonTypes;
import com.ti.common.project.core.OutputType;
import com.ti.common.project.core.OutputTypeReference;
import com.ti.common.project.core.Version;
import com.ti.common.project.core.internal.initializer.AProjectInitializer;
import com.ti.common.project.core.internal.initializer.CTIInitializerCommand;

import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * {@link CCSProjectInitializer}<br>
 * <br>
 * Initializes the CCS project settings from the command arguments. In addition,
 * the CCSNature is also added to the new project.
 */
public class CCSProjectInitializer extends AProjectInitializer {

	public CCSProjectInitializer(IManagedProject project) {
		super (project);
	}
	
	
	/**
	 * Reads the creation arguments, writes defaults for missing ones back into the map so later
	 * readers see them, and persists the settings to the project.
	 */
	protected void doInitialize(Map<String, Object> commandArguments) {
		// Retrieve all of the needed options from the command arguments.
		OutputTypeReference 	outputType 		= CTIInitializerCommand.getOutputType(commandArguments);
		Device 					device 			= CCSInitializerCommand.getDevice(commandArguments);
		SystemSetupWriter.SetupItem	connection	= CCSInitializerCommand.getConnection(commandArguments);
		ICommonTypes.Endianness	endianness 		= CTIInitializerCommand.getEndianness(commandArguments);
		Version 				toolVersion 	= CTIInitializerCommand.getToolVersion(commandArguments);
		ICommonTypes.OutputFormat	outputFormat	= CTIInitializerCommand.getOutputFormat(commandArguments);
		IPath					linkerCommand	= CCSInitializerCommand.getLinkerCommandFile(commandArguments);
		IPath					rtsLibrary		= CCSInitializerCommand.getRuntimeSupportLibrary(commandArguments);
		IProject				project			= this.project.getOwner().getProject();
		
		// Add the CCS nature to the project
		CCSNature.addCCSNature(project);
		
		// Set the output format a default value if the command argument is not defined
		if(outputFormat == null){
			// Defaults to COFF, so the ELF flag stored below is false unless ELF was requested.
			outputFormat = ICommonTypes.OutputFormat.COFF;
			CTIInitializerCommand.setOutputFormat(outputFormat, commandArguments);
		}
		
		// Check for defaults for the linker command file and runtime support library
		if(linkerCommand == null){
			// Path.EMPTY stands for no linker command file and is written back to the arguments.
			linkerCommand = Path.EMPTY;
			CCSInitializerCommand.setLinkerCommandFile(linkerCommand, commandArguments);
		}
		
		if(rtsLibrary == null){
			rtsLibrary = Path.EMPTY;
			CCSInitializerCommand.setRuntimeSupportLibrary(rtsLibrary, commandArguments);
		}
		
		// Add and save the above properties to the project properties
		try{
			// device, toolVersion and outputType must be non-null here. A null is dereferenced,
			// and the exception propagates after the finally block saves.
			CCSProjectSettings.setDevice(project, device.getId(), false);
			CCSProjectSettings.setDeviceFamily(project, device.getISAFamily(), false);
			CCSProjectSettings.setEndianness(project, endianness, false);
			CCSProjectSettings.setCodegenToolVersion(project, toolVersion.toString(), false);
			CCSProjectSettings.setIsElfFormat(project, outputFormat == ICommonTypes.OutputFormat.ELF, false);
			CCSProjectSettings.setConnection(project, connection, false);
			
			// The linker command file and RTS library are stored only for executable output types.
			if(outputType.isSubTypeOf(OutputType.EXECUTABLE) == true){
				CCSProjectSettings.setLinkerCommandFile(project, linkerCommand, false);
				CCSProjectSettings.setRTSLibrary(project, rtsLibrary, false);
			}
			
			Set<String> slaveDirectiveProjects = CCSInitializerCommand.getCreateSlaveProjects(commandArguments);
			if (slaveDirectiveProjects != null) {
				CCSProjectSettings.setCreateSlaveProjects(project, slaveDirectiveProjects);
			}
			
			// Only a true value is written. false leaves the project's existing setting unchanged.
			if (CCSInitializerCommand.getIgnoreDefaultDeviceSettings(commandArguments)) {
				CCSProjectSettings.setIgnoreDefaultDeviceSettings(project, true);
			}
		}finally{
			// Saves even if a setter threw, so values set before the failure persist. The
			// exception still propagates, and disabling codan is then skipped.
			CCSProjectSettings.INSTANCE.saveSettings(project);
		}
		
		//Disable codan support
		ProjectCoreUtils.disableCodan(project);
	}
}
