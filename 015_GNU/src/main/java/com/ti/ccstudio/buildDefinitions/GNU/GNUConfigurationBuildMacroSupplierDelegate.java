package com.ti.ccstudio.buildDefinitions.GNU;

import com.ti.ccstudio.buildDefinitions.GNU.tools.GNUToolDescriptor;
import com.ti.ccstudio.devicemodel.ISAFamily;
import com.ti.ccstudio.project.core.internal.tools.CodegenToolDiscoveryManager;
import com.ti.ccstudio.project.core.util.ProjectCoreUtils;
import com.ti.common.core.ICommonTypes;
import com.ti.common.project.core.Version;
import com.ti.common.project.core.internal.build.CTIConfigurationBuildMacroSupplier;
import com.ti.common.project.core.internal.build.IConfigurationBuildMacroSupplierDelegate;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.macros.IBuildMacro;
import org.eclipse.core.runtime.IPath;

/**
 * Provides several build macros to simplify references to
 * toolchain-specific content in a CCS managed build project (*.cdt.managedbuilder.core.buildDefinitions//TOOL/OPTION).
 *
 * <table>
 * <tr><td>CG_TOOL_GCC</td><td>Executable for the GNU Compiler tool.</td><tr>
 * <tr><td>CG_TOOL_AS</td><td>Executable for the GNU Assembler tool.</td><tr>
 * <tr><td>CG_TOOL_LD</td><td>Executable for the GNU Linker tool.</td><tr>
 * <tr><td>CG_TOOL_AR</td><td>Executable for the GNU Archiver tool.</td><tr>
 * <tr><td>CG_TOOL_OBJCOPY</td><td>Executable for the GNU object copier tool.</td><tr>
 * <tr><td>CG_TOOL_INCLUDE_PATH</td><td>The include directory path for the GNU toolchain.</td><tr>
 * <tr><td>CG_TOOL_SEARCH_PATH</td><td>The library directory path for the GNU toolchain.</td><tr>
 * <tr><td>CG_GCC_SEARCH_PATH</td><td>The GCC library directory path for the GNU toolchain.</td><tr>
 * </table>
 */
public class GNUConfigurationBuildMacroSupplierDelegate
      implements IConfigurationBuildMacroSupplierDelegate {
   public static final String MACRO__CG_TOOL_GCC = "CG_TOOL_GCC"; //$NON-NLS-1$

   public static final String MACRO__CG_TOOL_AS = "CG_TOOL_AS"; //$NON-NLS-1$

   public static final String MACRO__CG_TOOL_LD = "CG_TOOL_LD"; //$NON-NLS-1$

   public static final String MACRO__CG_TOOL_AR = "CG_TOOL_AR"; //$NON-NLS-1$

   public static final String MACRO__CG_TOOL_OBJCOPY = "CG_TOOL_OBJCOPY"; //$NON-NLS-1$

   @Override
   public Map<String, IBuildMacro> getMacros(IConfiguration cfg) {
      // Returns null rather than an empty map when the configuration has no codegen version, so no
      // macros are contributed at all.
      Version toolVersion = ProjectCoreUtils.getCodegenVersion(cfg);
      if (toolVersion == null) {
         return null;
      }
      // Only GNU toolchains get these macros; any other toolchain yields null here.
      if (toolVersion.toolChain != ICommonTypes.ToolChain.GNU) {
         return null;
      }
      ISAFamily isaFamily = ProjectCoreUtils.getISAFamily(cfg);
      // The cast assumes the discovery manager returns a GNUToolDescriptor for a GNU version and
      // ISA family; any other descriptor type would throw ClassCastException.
      GNUToolDescriptor gnuTool = (GNUToolDescriptor) CodegenToolDiscoveryManager.INSTANCE.getCodegenTool(isaFamily,
            toolVersion);
      if (gnuTool == null) {
         return null;
      }

      // LinkedHashMap keeps the macros in registration order, compilers first and then
      // directories.
      Map<String, IBuildMacro> macros = new LinkedHashMap<>();
      // The command paths may be null when the descriptor could not find the executable under bin
      // (the discovery asks only for gcc and ar); such a command gets no macro.
      registerCommandMacro(macros, MACRO__CG_TOOL_GCC, gnuTool.getGccCommand());
      registerCommandMacro(macros, MACRO__CG_TOOL_AS, gnuTool.getAsCommand());
      registerCommandMacro(macros, MACRO__CG_TOOL_LD, gnuTool.getLdCommand());
      registerCommandMacro(macros, MACRO__CG_TOOL_AR, gnuTool.getArCommand());
      registerCommandMacro(macros, MACRO__CG_TOOL_OBJCOPY, gnuTool.getObjcopyCommand());
      // The directory macros fall back to the install location when the expected subdirectory is
      // absent, so they are never null for a constructed descriptor.
      CTIConfigurationBuildMacroSupplier.registerDirMacro(macros,
            "CG_TOOL_INCLUDE_PATH", gnuTool.getIncludeDirectory()); //$NON-NLS-1$
      CTIConfigurationBuildMacroSupplier.registerDirMacro(macros,
            "CG_TOOL_SEARCH_PATH", gnuTool.getLibDirectory()); //$NON-NLS-1$
      CTIConfigurationBuildMacroSupplier.registerDirMacro(macros,
            "CG_GCC_SEARCH_PATH", gnuTool.getGCCLibDirectory()); //$NON-NLS-1$
      return macros;
   }

   private static void registerCommandMacro(Map<String, IBuildMacro> macros, String name, IPath command) {
      if (command != null) {
         CTIConfigurationBuildMacroSupplier.registerFileMacro(macros, name, command);
      }
   }
}
