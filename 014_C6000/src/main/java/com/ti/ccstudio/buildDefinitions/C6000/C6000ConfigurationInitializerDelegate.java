/*
 * Sets compiler build options on the target configuration from the endianness and output format
 * carried in the args map, and only when the target uses the TI toolchain. It finds the TI
 * compiler tool and then sets two of its options in turn, the big-endian flag first and then the
 * ABI. Any BuildException is logged, not thrown, so callers never see a failure.
 */
package com.ti.ccstudio.buildDefinitions.C6000;

import com.ti.ccstudio.project.core.internal.ProjectCorePlugin;
import com.ti.ccstudio.project.core.util.ProjectCoreUtils;
import com.ti.common.core.ICommonTypes;
import com.ti.common.project.core.internal.initializer.AConfigurationInitializer;
import com.ti.common.project.core.internal.initializer.AConfigurationInitializerDelegate;
import com.ti.common.project.core.internal.initializer.CTIInitializerCommand;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;

/**
 * Initializes buildProperty build options for C6000 projects.
 */
public class C6000ConfigurationInitializerDelegate extends
        AConfigurationInitializerDelegate {

    @Override
    public void initializeBuildOptions(IConfiguration t_configuration,
            IConfiguration s_configuration, Map<String, ?> args,
            AConfigurationInitializer initializer) {

        // A target on another toolchain returns here with no options changed.
        if (!ProjectCoreUtils.isUsingTIToolChain(t_configuration)) {
            return;
        }

        // Determine endianness and output format from the input args
        ICommonTypes.Endianness endianness = CTIInitializerCommand.getEndianness(args);
        ICommonTypes.OutputFormat outputFormat = CTIInitializerCommand.getOutputFormat(args);

        // The tool is found through the target's toolchain; when none is found, both options are
        // left untouched.
        ITool compilerTool = ProjectCoreUtils.getTICompilerTool(t_configuration
                .getToolChain());

        if (compilerTool != null) {
            try {
                // Set the endianness
                IOption optEndianness = ProjectCoreUtils
                        .getBigEndianOption(compilerTool);
                if (optEndianness != null) {
                    if (endianness == ICommonTypes.Endianness.BIG) {
                        CTIProjectCoreUtils.setBuildOption(compilerTool,
                                optEndianness, true);
                    } else {
                        // Any endianness other than BIG resets the flag to its default rather than
                        // keeping an earlier value.
                        CTIProjectCoreUtils.setBuildOption(compilerTool,
                                optEndianness, optEndianness.getDefaultValue());
                    }
                }

                // Select the ABI matching the output format
                IOption abiOption = ProjectCoreUtils
                        .getAbiOption(compilerTool);
                if (abiOption != null) {
                    // ELF selects the enumerated id for "eabi" and COFF the id for "coffabi"; any
                    // other format leaves the ABI option unchanged.
                    if (outputFormat == ICommonTypes.OutputFormat.ELF) {
                        CTIProjectCoreUtils.setBuildOption(
                            compilerTool,
                            abiOption,
                            abiOption.getEnumeratedId("eabi")); //$NON-NLS-1$
                    } else if (outputFormat == ICommonTypes.OutputFormat.COFF) {
                        CTIProjectCoreUtils.setBuildOption(
                            compilerTool,
                            abiOption,
                            abiOption.getEnumeratedId("coffabi")); //$NON-NLS-1$
                    }
                }
            } catch (BuildException bx) {
                // If setting the endianness throws, the ABI step is skipped, because both steps
                // share this single try block.
                ProjectCorePlugin.log(bx);
            }
        }
    }
}
