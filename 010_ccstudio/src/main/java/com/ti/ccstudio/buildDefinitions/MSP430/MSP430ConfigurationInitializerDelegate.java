/*
 * Prepares a target build configuration for MSP430, and only when it uses the TI toolchain; other
 * configurations are returned untouched. The compiler include path and the linker search path each
 * get the MSP430 include directory (a macro reference under CCS_BASE_ROOT) put first, ahead of the
 * entries they already hold. The compiler ABI option is then chosen from the output format passed
 * in the initializer arguments. A BuildException from the compiler steps is logged and the linker
 * step still runs afterwards.
 */
package com.ti.ccstudio.buildDefinitions.MSP430;

import com.ti.ccstudio.project.core.internal.ProjectCorePlugin;
import com.ti.ccstudio.project.core.util.ProjectCoreUtils;
import com.ti.common.core.ICommonTypes;
import com.ti.common.project.core.internal.initializer.AConfigurationInitializer;
import com.ti.common.project.core.internal.initializer.AConfigurationInitializerDelegate;
import com.ti.common.project.core.internal.initializer.CTIInitializerCommand;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;

/**
 * Configuration initializer delegate for MSP430
 * 
 */
public class MSP430ConfigurationInitializerDelegate extends AConfigurationInitializerDelegate {

   @Override
   public void initializeBuildOptions(IConfiguration t_configuration, IConfiguration s_configuration, Map<String, ?> args,
      AConfigurationInitializer initializer) {

      if (!ProjectCoreUtils.isUsingTIToolChain(t_configuration)) {
         return;
      }

      ICommonTypes.OutputFormat outputFormat = CTIInitializerCommand.getOutputFormat(args);

      ITool compilerTool = ProjectCoreUtils.getTICompilerTool(t_configuration.getToolChain());
      if (compilerTool != null) {
         try {
            IOption includePathOption = ProjectCoreUtils.getIncludePathOption(compilerTool);
            // A LinkedHashSet keeps insertion order, so the new directory stays first; if the
            // existing list already holds the same string, addAll skips it, which keeps repeated
            // runs from adding a duplicate entry.
            Set<String> value = new LinkedHashSet<String>();
            value.add(CTIProjectCoreUtils.createMacroRef("CCS_BASE_ROOT", "msp430/include", true));
            value.addAll((List<String>) includePathOption.getValue());
            ManagedBuildManager.setOption(t_configuration, compilerTool, includePathOption,
               value.toArray(new String[value.size()]));

            IOption abiOption = ProjectCoreUtils.getAbiOption(compilerTool);
            if (abiOption != null) {
               // ELF maps to the "eabi" enumeration and COFF to "coffabi"; any other format leaves
               // the ABI option as it was.
               if (outputFormat == ICommonTypes.OutputFormat.ELF) {
                  CTIProjectCoreUtils.setBuildOption(compilerTool, abiOption, abiOption.getEnumeratedId("eabi"));
               }
               else if (outputFormat == ICommonTypes.OutputFormat.COFF) {
                  CTIProjectCoreUtils.setBuildOption(compilerTool, abiOption, abiOption.getEnumeratedId("coffabi"));
               }
            }
         }
         catch (BuildException bx) {
            // The error is only logged, so a failed compiler step does not stop the linker search
            // path from being set below.
            ProjectCorePlugin.log(null, bx);
         }
      }

      // The linker step does not depend on the compiler tool: it runs even when no compiler tool
      // is found.
      ITool linkerTool = CTIProjectCoreUtils.getLinkerTool(t_configuration.getToolChain());

      if (linkerTool != null) {
         IOption searchPathOption = ProjectCoreUtils.getSearchPathOption(linkerTool);
         // Same ordering and de-duplication as the compiler include path above: the MSP430
         // directory goes first, and existing entries follow in their original order.
         Set<String> value = new LinkedHashSet<String>();
         value.add(CTIProjectCoreUtils.createMacroRef("CCS_BASE_ROOT", "msp430/include", true));
         value.addAll((List<String>) searchPathOption.getValue());
         ManagedBuildManager.setOption(t_configuration, linkerTool, searchPathOption,
            value.toArray(new String[value.size()]));
      }
   }
}
