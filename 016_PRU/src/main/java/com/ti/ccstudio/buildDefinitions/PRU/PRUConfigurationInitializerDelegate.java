/*
 * Sets the main compiler's endianness option when a build configuration for a TI tool chain is
 * initialized. The endianness is read from the initializer arguments, and BIG is written as "big"
 * while any other value is written as "little".
 */
package com.ti.ccstudio.buildDefinitions.PRU;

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

public class PRUConfigurationInitializerDelegate extends
		AConfigurationInitializerDelegate {

	/**
	 * Only t_configuration is changed, and s_configuration and initializer are not read here.
	 */
	@Override
	public void initializeBuildOptions(IConfiguration t_configuration,
			IConfiguration s_configuration, Map<String, ?> args,
			AConfigurationInitializer initializer) {

		// Make sure we are using a TI compiler tool chain
		if (!ProjectCoreUtils.isUsingTIToolChain(t_configuration)) {
			// A configuration that does not use a TI tool chain keeps its options untouched.
			return;
		}
		ICommonTypes.Endianness endianness = CTIInitializerCommand.getEndianness(args);
		ITool mainCompilerTool = CTIProjectCoreUtils.getCompilerTool(t_configuration.getToolChain());
		// Set the compiler's endianness option
		if (mainCompilerTool != null) {
			try {
				IOption optEndianness = ProjectCoreUtils
						.getEndianOption(mainCompilerTool);

				// A compiler tool without an endian option is skipped silently.
				if (optEndianness != null) {
					if (endianness == ICommonTypes.Endianness.BIG) {
						CTIProjectCoreUtils.setBuildOption(mainCompilerTool,
								optEndianness,
								"big");
					} else {
						// Any value other than BIG, null included, ends up here as "little".
						CTIProjectCoreUtils.setBuildOption(mainCompilerTool,
								optEndianness,
								"little");
					}
				}
			} catch (BuildException bx) {
				// A failure to set the option is logged rather than rethrown, so the rest of the
				// initialization goes on.
				ProjectCorePlugin.log(bx);
			}
		}
	}

}
