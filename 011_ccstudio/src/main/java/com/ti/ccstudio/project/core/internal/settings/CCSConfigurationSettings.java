/*
 * Reads and writes the build settings of one managed-build configuration, mostly as string
 * settings through the base class's get and set, and the codegen version through a toolchain
 * option. Several getters fall back to LegacyProjectSettings for the owning project when their key
 * is absent. The output type is worked out in stages: the base value first, then a guess from
 * PROJECT_KIND or the project-type id, then a configuration-only override, and last a BIOS or XDC
 * refinement of executables and static libraries.
 */
package com.ti.ccstudio.project.core.internal.settings;

import com.ti.ccstudio.project.core.internal.legacy.LegacyProjectSettings;
import com.ti.ccstudio.project.core.util.ProjectCoreUtils;
import com.ti.common.core.ICommonTypes;
import com.ti.common.project.core.OutputType;
import com.ti.common.project.core.OutputTypeReference;
import com.ti.common.project.core.Version;
import com.ti.common.project.core.internal.settings.AConfigurationSettings;

import java.util.Locale;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class CCSConfigurationSettings extends AConfigurationSettings {
	/**
	 * tagWithCurrentCCSMBSVersion stores this value, so getCCSMBSVersion reads back 5.5.0 for
	 * configurations tagged by this code.
	 */
	public static final Version CCS_MBS_VERSION = Version.parse("5.5.0");

	private static final String OPT_ID__TAGS = "com.ti.ccstudio.buildDefinitions.core.OPT_TAGS";
	private static final String OPT_ID__CODEGEN_VERSION =
			"com.ti.ccstudio.buildDefinitions.core.OPT_CODEGEN_VERSION";

	private static final String STG__CCS_MBS_VERSION = "CCS_MBS_VERSION";
	private static final String STG__DEVICE_ID = "DEVICE_CONFIGURATION_ID";
	private static final String STG__LINKER_COMMAND_FILE = "LINKER_COMMAND_FILE";
	private static final String STG__RUNTIME_SUPPORT_LIBRARY = "RUNTIME_SUPPORT_LIBRARY";

	/**
	 * Builds the key from the root super-class name of the tool, so a root tool named "Compiler"
	 * gives "ADDITIONAL_FLAGS__COMPILER". Using the English locale keeps the upper-casing the same
	 * whatever the default locale is.
	 */
	public static String STG__ADDITIONAL_FLAGS(ITool tool) {
		return new StringBuilder("ADDITIONAL_FLAGS__")
				.append(ProjectCoreUtils.getRootSuperClass(tool).getName().toUpperCase(Locale.ENGLISH))
				.toString();
	}
	
	public CCSConfigurationSettings(IConfiguration configuration) {
		super(configuration);
	}
	
	public IOption getSettingsOption() {
		return configuration.getToolChain().getOptionBySuperClassId(OPT_ID__TAGS);
	}
	
	public void tagWithCurrentCCSMBSVersion() {
		set(STG__CCS_MBS_VERSION, CCS_MBS_VERSION.toString());
	}

	public Version getCCSMBSVersion() {
		String stg_version = get(STG__CCS_MBS_VERSION);
		Version version = Version.parse(stg_version);

		// A null parse result becomes Version.ZERO, so callers always get a non-null version to
		// compare.
		if (version == null) {
			version = Version.ZERO;
		}

		return version;
	}

	public void setDeviceId(String id) {
		set(STG__DEVICE_ID, id);
	}

	public String getDeviceId() {
		String stg_deviceId = get(STG__DEVICE_ID);
		// A null value means the key was never stored, so the device comes from the legacy
		// settings of the owning project.
		if(stg_deviceId == null){
			/* Legacy MBS support */
			return LegacyProjectSettings.getDevice(configuration.getOwner().getProject());
		}
		return stg_deviceId;
	}

	@Override
	public OutputTypeReference getOutputType() {
		OutputTypeReference outputType = super.getOutputType();
		
		if (outputType == null) {
			// PROJECT_KIND is matched by its suffix. A value ending in "ProjectKind_StaticLibrary"
			// gives a static library, and any suffix not listed leaves the type null.
			if (get("PROJECT_KIND") != null) {
				String projectKind = get("PROJECT_KIND");
				if (projectKind.endsWith("ProjectKind_Executable")) {
					outputType = OutputType.EXECUTABLE.createReference();
				} else if (projectKind.endsWith("ProjectKind_StaticLibrary")) {
					outputType = OutputType.STATIC_LIBRARY.createReference();
				} else if (projectKind.endsWith("ProjectKind_Configuration")) {
					outputType = OutputTypeReference.fromString("rtscConfiguration");
				}
			}
			else {
				// Without PROJECT_KIND, only ids starting with "com.ti." are classified: an id
				// containing "library" means a static library and any other such id means an
				// executable.
				String projectTypeId = this.configuration.getManagedProject().getProjectType().getId();
				if (projectTypeId.startsWith("com.ti.")) {
					if (projectTypeId.contains ("library")) {
						outputType = OutputType.STATIC_LIBRARY.createReference();
					}
					else {
						outputType = OutputType.EXECUTABLE.createReference();
					}
				}
			}
		}
		
		// A "true" value, in any letter case, replaces whatever type the steps above found,
		// including the base class's value.
		if (Boolean.parseBoolean(get("XDC_IS_CONFIGURATION_ONLY"))) {
			outputType = OutputTypeReference.fromString("rtscConfiguration");
		}
		
		// An output type that none of the paths above resolved stays null, as the base class gives it.
		if (outputType != null && (outputType.getReference() == OutputType.EXECUTABLE ||
			outputType.getReference() == OutputType.STATIC_LIBRARY)) {
			
			// DSPBIOS_VERSION wins over XDC_VERSION. For example, 5.41 is older than 6.00 and
			// gives bios5Application, while 6.10 gives rtscApplication. The earlier type is passed
			// to createReference.
			if (get("DSPBIOS_VERSION") != null) {
				Version biosVersion = Version.parse(get("DSPBIOS_VERSION"));
				if (biosVersion.isOlderThan(Version.parse("6.00"))) {
					outputType = OutputType.fromString("bios5Application").createReference(outputType);
				} else {
					outputType = OutputType.fromString("rtscApplication").createReference(outputType);
				}
			} else if (get("XDC_VERSION") != null) {
				outputType = OutputType.fromString("rtscApplication").createReference(outputType);
			}
		}

		return outputType;
	}

	@Override
	public ICommonTypes.Endianness getEndianness() {
		ICommonTypes.Endianness endianness = super.getEndianness();
		if (endianness == null) {
			/* Legacy MBS support */
			endianness = LegacyProjectSettings.getEndianness(configuration.getOwner().getProject());
		}
		return endianness;
	}
	
	@Override
	public ICommonTypes.OutputFormat getOutputFormat() {
		ICommonTypes.OutputFormat outputFormat = super.getOutputFormat();
		if (outputFormat == null) {
			// This is used only when the base class has no format. IS_ELF "true" gives ELF, and
			// any other value, including a missing one, gives COFF.
			if (Boolean.parseBoolean(get("IS_ELF"))) {
				outputFormat = ICommonTypes.OutputFormat.ELF;
			}
			else {
				outputFormat = ICommonTypes.OutputFormat.COFF;
			}
		}
		return outputFormat;
	}

	public void setCodegenToolVersion(Version version) {
		IOption optCodegenVersion = configuration.getToolChain().getOptionBySuperClassId(OPT_ID__CODEGEN_VERSION);
		// When the toolchain has no codegen version option, the call does nothing and stores the
		// version nowhere else.
		if(optCodegenVersion == null)
			return;
		ManagedBuildManager.setOption(configuration, configuration.getToolChain(),
						optCodegenVersion, version.toString());
		return;
	}

	public Version getCodegenToolVersion() {	
		IOption optCodegenVersion =
				configuration.getToolChain().getOptionBySuperClassId(OPT_ID__CODEGEN_VERSION);
		if (optCodegenVersion == null) {
			return null;
		}

		String codegenVersionString = (String) optCodegenVersion.getValue();
		
		// An option value that is null or only whitespace is treated like a missing option and
		// gives null.
		if (codegenVersionString == null || codegenVersionString.trim().length() == 0) {
			return null;
		} else {
			return Version.parse(codegenVersionString);
		}
	}

	public void setLinkerCommandFile(IPath path) {
		set(STG__LINKER_COMMAND_FILE, path.toString());
	}

	public IPath getLinkerCommandFile() {
		IPath cmdFilePath = null;
		
		String stg_cmdFile = get(STG__LINKER_COMMAND_FILE);
		// A missing key falls back to the legacy settings; a stored string is read with the
		// platform's path separators.
		if(stg_cmdFile == null){
			/* Legacy MBS support */
			cmdFilePath = LegacyProjectSettings.getLinkerCommandFile(configuration.getOwner().getProject());
		}else{
			cmdFilePath = Path.fromOSString(stg_cmdFile);
		}
		
		// Both null and empty paths become Path.EMPTY, so callers never get null here.
		if (cmdFilePath == null || cmdFilePath.isEmpty()) {
			return Path.EMPTY;
		}
		
		return cmdFilePath;
	}
	
	public void setRuntimeSupportLibrary(IPath path) {
		set(STG__RUNTIME_SUPPORT_LIBRARY, path.toString());
	}

	public IPath getRuntimeSupportLibrary() {
		IPath rtsLibrary = null;
		
		String stg_rtsLibrary = get(STG__RUNTIME_SUPPORT_LIBRARY);
		if(stg_rtsLibrary == null){
			/* Legacy MBS support */
			rtsLibrary = LegacyProjectSettings.getRTSLibrary(configuration.getOwner().getProject());
		}else{
			rtsLibrary = Path.fromOSString(stg_rtsLibrary);
		}
		
		// Only null maps to Path.EMPTY here; an empty path that is stored or comes from the legacy
		// settings is returned as it is.
		if (rtsLibrary == null) {
			return Path.EMPTY;
		}
		
		return rtsLibrary;
	}
}
