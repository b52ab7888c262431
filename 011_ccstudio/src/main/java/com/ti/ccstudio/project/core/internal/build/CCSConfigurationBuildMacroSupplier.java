package com.ti.ccstudio.project.core.internal.build;

import com.ti.ccstudio.buildmodel.CodegenToolDescriptor;
import com.ti.ccstudio.core.PathManager;
import com.ti.ccstudio.devicemodel.Device;
import com.ti.ccstudio.devicemodel.ISAFamily;
import com.ti.ccstudio.devicemodel.RealDevice;
import com.ti.ccstudio.project.core.internal.ProjectCorePlugin;
import com.ti.ccstudio.project.core.internal.tools.CodegenToolDiscoveryManager;
import com.ti.ccstudio.project.core.util.ProjectCoreUtils;
import com.ti.common.core.ICommonTypes;
import com.ti.common.project.core.Version;
import com.ti.common.project.core.internal.build.CTIConfigurationBuildMacroSupplier;
import com.ti.common.project.core.internal.legacy.MacroContainingPath;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import java.net.URI;
import java.text.MessageFormat;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.macros.IBuildMacro;
import org.eclipse.core.resources.IPathVariableManager;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;

/**
 * A factory of registry of build macros, as well as a container for project-
 * wide dynamically-named macros.
 *
 */
public class CCSConfigurationBuildMacroSupplier extends CTIConfigurationBuildMacroSupplier {

  // CCS-specific build macro names

  /** Points to install root of CCS/CCE installation */
  public static final String MACRO__CCS_INSTALL_ROOT = "CCS_INSTALL_ROOT"; //$NON-NLS-1$

  /** Points to CCS base root directory */
  public static final String MACRO__CCS_BASE_ROOT = "CCS_BASE_ROOT"; //$NON-NLS-1$

  /** Points to one level above the CCS support utilities.  This is the same
      location which is conventionally prepended to the system path in build
      configurations, so that applications like xdctools, perl, etc. can be
      simply executed in custom steps. */
  public static final String MACRO__CCS_UTILS_DIR = "CCS_UTILS_DIR"; //$NON-NLS-1$

  /** Points to the codegen tool root */
  public static String MACRO__CG_ROOT(ISAFamily isa) {
    // The name is built from the ISA family id, so each family gets its own macro, e.g. an id
    // "C6000" gives "C6000_CG_ROOT".
    return MessageFormat.format("{0}_CG_ROOT", isa.getId());
  }

  /** Points to the CL executable (if TI codegen tool) */
  public static final String MACRO__CG_TOOL_CL = "CG_TOOL_CL"; //$NON-NLS-1$

  /** Points to the AR executable (if TI codegen tool) */
  public static final String MACRO__CG_TOOL_AR = "CG_TOOL_AR"; //$NON-NLS-1$

  /** Points to the HEX executable (if TI codegen tool) */
  public static final String MACRO__CG_TOOL_HEX = "CG_TOOL_HEX"; //$NON-NLS-1$

  /** Points to CSL for the representative ISA family */
  public static String MACRO__CSL_CG_ROOT(ISAFamily isa) {
    // Like the CG root name, this depends on the ISA family id, e.g. "C6000" gives
    // "C6000_CSL_CG_ROOT".
    return MessageFormat.format("{0}_CSL_CG_ROOT", isa.getId());
  }

  /** The command (and options) used to delete a file, or a folder and all its
      contents */
  public static final String MACRO__CG_CLEAN_CMD = "CG_CLEAN_CMD"; //$NON-NLS-1$

  /** The device part number selected in the specified configuration, or null
   *  if there is no device, the device is virtual, etc. */
  public static final String MACRO__DEVICE = "DEVICE"; //$NON-NLS-1$

  // Legacy macro names

  private static final String LEGACY__CCE_INSTALL_ROOT = "CCE_INSTALL_ROOT"; //$NON-NLS-1$

  public CCSConfigurationBuildMacroSupplier() {

    // Both names share one resolver, so the legacy CCE name resolves to the same product directory
    // as the current name.
    registerResolver(new AResolver(
        MACRO__CCS_INSTALL_ROOT, LEGACY__CCE_INSTALL_ROOT) {
      @Override public IBuildMacro resolve(String name, IConfiguration configuration) {
        return createDirMacro(name, PathManager.INSTANCE.getProductDir());
      }
    });

    registerResolver(new AResolver(MACRO__CCS_BASE_ROOT) {
      @Override public IBuildMacro resolve(String name, IConfiguration configuration) {
        return createDirMacro(name, PathManager.INSTANCE.getCCSBaseDir());
      }
    });

    registerResolver(new AResolver(MACRO__CCS_UTILS_DIR) {
      @Override public IBuildMacro resolve(String name, IConfiguration configuration) {
        return createDirMacro(name, PathManager.INSTANCE.getUtilsDir());
      }
    });

    registerResolver(new AResolver(MACRO__CG_CLEAN_CMD) {
      @Override public IBuildMacro resolve(String name, IConfiguration configuration) {
        // Only the OS string "win32" selects the Windows delete command; every other platform gets
        // the POSIX form.
        if ("win32".equals(Platform.getOS())) { //$NON-NLS-1$
          return createMacro(name, "DEL /F"); //$NON-NLS-1$
        } else {
          return createMacro(name, "rm -rf"); //$NON-NLS-1$
        }
      }
    });

    registerResolver(new AResolver(MACRO__DEVICE) {
      @Override public IBuildMacro resolve(String name, IConfiguration configuration) {
        Device device = ProjectCoreUtils.getDevice(configuration);
        // Virtual or absent devices yield no DEVICE macro at all, rather than an empty one; the
        // cast below relies on isReal() being true.
        if (device == null || !device.isReal()) {
          return null;
        } 
        return createMacro(name, ((RealDevice)device).getPartNumber());
      }
    });

    registerResolver(new AResolver("COMPILER_FLAGS") { //$NON-NLS-1$
      // Protect against reentrancy which can occur if an option's value
      // contains macros that reference back into the COMPILER_FLAGS macro
      // (for the same configuration)
      private boolean reentrancyGuard;
      @Override public IBuildMacro resolve(String name, IConfiguration configuration) {

        // A nested request for COMPILER_FLAGS made while this resolver is still expanding option
        // values returns null instead of recursing without end.
        if (reentrancyGuard) {
          return null; 
        }

        reentrancyGuard = true;
        try {
          ITool compilerTool =
              CTIProjectCoreUtils.getCompilerTool(configuration.getToolChain());
          if (compilerTool == null) {
            return null;
          }

          StringBuilder sb = new StringBuilder();
          // Each flag has its double quotes escaped and is followed by one blank, so the value
          // always ends in a trailing space when any flags exist.
          for (String flag : compilerTool.getToolCommandFlags(null, null)) {
            sb.append(flag.replace("\"", "\\\"") + ' '); //$NON-NLS-1$ //$NON-NLS-2$
          }
          return createMacro(name, sb.toString());
        } catch (BuildException bx) {
          // This can occur if the tool definition file for the configuration
          // couldn't be found.  The effect of returning null is adequate.
          ProjectCorePlugin.log(bx);
          return null;
        } finally {
          // The guard is cleared on every exit path, including early returns and exceptions, so a
          // later lookup is not stuck returning null.
          reentrancyGuard = false;
        }
      }
    });

    registerResolver(new AResolver("LINKER_FLAGS") { //$NON-NLS-1$
      // Protect against reentrancy which can occur if an option's value
      // contains macros that reference back into the LINKER_FLAGS macro
      // (for the same configuration)
      private boolean reentrancyGuard;
      @Override public IBuildMacro resolve(String name, IConfiguration configuration) {

        // A nested request for LINKER_FLAGS made during its own expansion returns null instead of
        // recursing without end.
        if (reentrancyGuard) {
          return null; 
        }

        reentrancyGuard = true;
        try {
          ITool linkerTool =
              CTIProjectCoreUtils.getLinkerTool(configuration.getToolChain());
          if (linkerTool == null) {
            return null;
          }

          StringBuilder sb = new StringBuilder();
          for (String flag : linkerTool.getToolCommandFlags(null, null)) {
              sb.append(flag.replace("\"", "\\\"") + ' '); //$NON-NLS-1$ //$NON-NLS-2$
          }
          return createMacro(name, sb.toString());
        } catch (BuildException bx) {
          // This can occur if the tool definition file for the configuration
          // couldn't be found.  The effect of returning null is adequate.
          ProjectCorePlugin.log(bx);
          return null;
        } finally {
          // The guard is cleared on every exit path, so a later lookup is not stuck returning
          // null.
          reentrancyGuard = false;
        }
      }
    });

    // Resolver for all codegen tool-related build variables
    registerResolver(new AResolver(
        "CG_TOOL_ROOT", MACRO__CG_TOOL_CL, MACRO__CG_TOOL_AR, MACRO__CG_TOOL_HEX) { //$NON-NLS-1$
      // All four codegen macros come from one lookup; without an ISA family or a discovered tool
      // the map is empty and none are defined.
      @Override public Map<String, IBuildMacro> resolveAll(IConfiguration configuration) {

        Map<String, IBuildMacro> vars = new LinkedHashMap<String, IBuildMacro>();

        ISAFamily isaFamily = ProjectCoreUtils.getISAFamily(configuration);
        if (isaFamily == null) {
          return vars;
        }

        Version toolVersion = ProjectCoreUtils.getCodegenVersion(configuration);
        CodegenToolDescriptor codegenTool = CodegenToolDiscoveryManager.INSTANCE
            .getCodegenTool(isaFamily, toolVersion);
        if (codegenTool == null) {
          return vars;
        }

        registerDirMacro(vars, "CG_TOOL_ROOT", codegenTool.getLocation()); //$NON-NLS-1$

        // Executable macros are only populated for TI codegen tools;
        // for the GNU toolchain they would not be used
        if (toolVersion.toolChain == ICommonTypes.ToolChain.TI) {
          // Executables are expected under "bin" of the tool root, with ISA-specific names from
          // getBuildToolName, e.g. cl, ar and hex variants.
          IPath binDir = codegenTool.getLocation().append("bin"); //$NON-NLS-1$
          registerFileMacro(vars, MACRO__CG_TOOL_CL,
              binDir.append(isaFamily.getBuildToolName("cl", toolVersion))); //$NON-NLS-1$
          registerFileMacro(vars, MACRO__CG_TOOL_AR,
              binDir.append(isaFamily.getBuildToolName("ar", toolVersion))); //$NON-NLS-1$
          registerFileMacro(vars, MACRO__CG_TOOL_HEX,
              binDir.append(isaFamily.getBuildToolName("hex", toolVersion))); //$NON-NLS-1$
        }

        return vars;
      }
    });

  }

  /**
   * Supplies macros whose names are only known per configuration: project path variables and
   * ISA-prefixed codegen and CSL roots.
   */
  @Override protected Map<String, IBuildMacro> getDynamicallyNamedMacros(
      IConfiguration configuration) {

    Map<String, IBuildMacro> allMacros = new LinkedHashMap<String, IBuildMacro>();

    // Project path build variables

    IPathVariableManager projectPathVars =
        configuration.getOwner().getProject().getPathVariableManager();

    for (String pathVarName : projectPathVars.getPathVariableNames()) {
      // Each path variable is turned back into its user-editable form, so values that refer to
      // other variables keep those references.
      URI pathVarValue = projectPathVars.getURIValue(pathVarName);
      registerPathMacro(allMacros, pathVarName,
          MacroContainingPath.fromOSString(
              projectPathVars.convertToUserEditableFormat(pathVarValue.getPath(), false)));
    }

    // Codegen macros whose names include the ISA family id

    ISAFamily isaFamily = ProjectCoreUtils.getISAFamily(configuration);
    if (isaFamily != null) {
      Version toolVersion = ProjectCoreUtils.getCodegenVersion(configuration);
      CodegenToolDescriptor codegenTool =
          CodegenToolDiscoveryManager.INSTANCE.getCodegenTool(isaFamily, toolVersion);
      if (codegenTool != null) {

        // CG root macro is only populated for TI tools; for GNU they are not
        // used.
        if (toolVersion.toolChain == ICommonTypes.ToolChain.TI) {
          // The ISA-named CG root is set only for TI toolchains, and only when a codegen tool for
          // the configured version was found.
          registerDirMacro(allMacros, MACRO__CG_ROOT(isaFamily), codegenTool.getLocation());
        }
      }

      // ISA family-specific CSL macros
      if (supportsCSLMacros(isaFamily)) {
        IPath ccStudio3InstallDir = PathManager.INSTANCE.findCCStudio3InstallDir();
        // Path.EMPTY is compared by identity, so only that exact instance is treated as "no
        // CCStudio 3 install".
        if (ccStudio3InstallDir != null && ccStudio3InstallDir != Path.EMPTY) {
          // For example, an install dir /ccs3 and family id "C5500" give /ccs3/C5500/csl.
          registerDirMacro(allMacros, MACRO__CSL_CG_ROOT(isaFamily),
              ccStudio3InstallDir.append(isaFamily.getId()).append("csl")); //$NON-NLS-1$
        }
      }
    }

    return allMacros;
  }

  /**
   * Indicates if CSL-related build macros should be populated for the
   * given DSP, if it belongs to the specified ISA family
   */
  public static boolean supportsCSLMacros(ISAFamily isaFamily) {
    boolean install = false;
    // Only the C5400, C5500 and C6000 families get CSL macros; every other family returns false.
    if (isaFamily.toCommonType() == ICommonTypes.DeviceFamily.C5400 ||
        isaFamily.toCommonType() == ICommonTypes.DeviceFamily.C5500 ||
        isaFamily.toCommonType() == ICommonTypes.DeviceFamily.C6000) {
      install = true;
    }
    return install;
  }

}
