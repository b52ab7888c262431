/*
 * Sets the TI compiler and linker options of a build configuration so they agree with the
 * project's endianness and output format. initializeBuildOptions reads the ISA family, endianness,
 * codegen tool version and output format from the target configuration. It asks the tool discovery
 * manager for the matching build definition version. It then sets, in order, the compiler's
 * little-endian option, the linker's big-endian mode and the compiler's ABI. Configurations not on
 * the TI tool chain are left untouched.
 */
package com.ti.ccstudio.buildDefinitions.TMS470;

import com.ti.ccstudio.devicemodel.ISAFamily;
import com.ti.ccstudio.project.core.internal.ProjectCorePlugin;
import com.ti.ccstudio.project.core.internal.tools.CodegenToolDiscoveryManager;
import com.ti.ccstudio.project.core.util.ProjectCoreUtils;
import com.ti.common.core.ICommonTypes;
import com.ti.common.project.core.Version;
import com.ti.common.project.core.internal.initializer.AConfigurationInitializer;
import com.ti.common.project.core.internal.initializer.AConfigurationInitializerDelegate;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;

/**
 * This class is the delegate of AConfigurationInitializerDelegate for TMS470 projects.
 */
@SuppressWarnings("nls")
public class TMS470ConfigurationInitializerDelegate extends
        AConfigurationInitializerDelegate {

    @Override
    public void initializeBuildOptions(IConfiguration t_configuration,
            IConfiguration s_configuration, Map<String, ?> args,
            AConfigurationInitializer initializer) {
        // Every lookup below assumes TI build definitions, so other tool chains return before any
        // option is read or written.
        if (!ProjectCoreUtils.isUsingTIToolChain(t_configuration)) {
            return;
        }

        ISAFamily isaFamily = ProjectCoreUtils.getISAFamily(t_configuration);
        ICommonTypes.Endianness endianness = CTIProjectCoreUtils.getEndianness(t_configuration);
        Version codegenToolVersion = ProjectCoreUtils.getCodegenVersion(t_configuration);
        ICommonTypes.OutputFormat outputFormat = CTIProjectCoreUtils.getOutputFormat(t_configuration);
        // This version is spliced into each linker option id below, so the ids name the option set
        // of the build definition matching this ISA family and tool version.
        Version buildDefinitionVersion = CodegenToolDiscoveryManager.INSTANCE.getBuildDefinitionVersion(isaFamily, codegenToolVersion);

        ITool compilerTool = ProjectCoreUtils.getTICompilerTool(t_configuration.getToolChain());
        // Without a TI compiler tool nothing is set, not even the linker option, because every
        // step lives inside this block.
        if (compilerTool != null) {
            try {
                // Little endian turns the compiler option on, anything else restores its default
                IOption optEndianness = ProjectCoreUtils.getLittleEndianOption(compilerTool);
                if (optEndianness != null) {
                    if (endianness == ICommonTypes.Endianness.LITTLE) {
                        CTIProjectCoreUtils.setBuildOption(compilerTool, optEndianness, true);
                    }
                    else {
                        // BIG, BE8, BE32 and any other value land here, resetting the option to
                        // the default the option itself defines.
                        CTIProjectCoreUtils.setBuildOption(compilerTool, optEndianness, optEndianness.getDefaultValue());
                    }
                }

                // The linker mode is chosen separately from the compiler flag: BE8 and BE32 pick
                // their named enum value, while LITTLE, BIG or anything else pick the _none value.
                if (endianness == ICommonTypes.Endianness.BE8) {
                    CTIProjectCoreUtils.setBuildOption(t_configuration,
                    "com.ti.ccstudio.buildDefinitions.TMS470_"+buildDefinitionVersion+".linkerID.ARM_BIG_ENDIAN_MODES",
                    "com.ti.ccstudio.buildDefinitions.TMS470_"+buildDefinitionVersion+".linkerID.ARM_BIG_ENDIAN_MODES.BE8");
                } else if (endianness == ICommonTypes.Endianness.BE32) {
                    CTIProjectCoreUtils.setBuildOption(t_configuration,
                    "com.ti.ccstudio.buildDefinitions.TMS470_"+buildDefinitionVersion+".linkerID.ARM_BIG_ENDIAN_MODES",
                    "com.ti.ccstudio.buildDefinitions.TMS470_"+buildDefinitionVersion+".linkerID.ARM_BIG_ENDIAN_MODES.BE32");
                } else {
                    CTIProjectCoreUtils.setBuildOption(t_configuration,
                            "com.ti.ccstudio.buildDefinitions.TMS470_"+buildDefinitionVersion+".linkerID.ARM_BIG_ENDIAN_MODES",
                            "com.ti.ccstudio.buildDefinitions.TMS470_"+buildDefinitionVersion+".linkerID.ARM_BIG_ENDIAN_MODES._none");
                }

                // Force proper ABI option
                IOption abiOption = ProjectCoreUtils.getAbiOption(compilerTool);
                if (abiOption != null) {
                    // ELF selects the eabi enumerated id and COFF the ti_arm9_abi id; any other
                    // output format leaves the ABI option as it was.
                    if (outputFormat == ICommonTypes.OutputFormat.ELF) {
                        CTIProjectCoreUtils.setBuildOption(compilerTool, abiOption, abiOption.getEnumeratedId("eabi"));
                    }
                    else if (outputFormat == ICommonTypes.OutputFormat.COFF) {
                        CTIProjectCoreUtils.setBuildOption(compilerTool, abiOption, abiOption.getEnumeratedId("ti_arm9_abi"));
                    }
                }
            }
            catch (BuildException bx) {
                // A failure from any setter skips the settings after it in the try block; it is
                // only logged, so initialization carries on without it.
                ProjectCorePlugin.log(null, bx);
            }
        }
    }
}
