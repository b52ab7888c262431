/*
 * Recognizes a GNU toolchain installation for one ISA family and reports its version.
 * testForRecognizedToolVersion scans the installation's bin directory for executables ending in
 * gcc. It runs each one with --version to match a vendor from a fixed table and with -dumpversion
 * to get the version, then collects ar executables that share the gcc prefix. The installation is
 * accepted only when that prefix starts with the family's id or name and exactly the expected set
 * of tools was found. The prefix is then stored under TOOL_PREFIX in the version's properties,
 * where GNUToolDescriptor reads it to build executable and directory paths.
 */
package com.ti.ccstudio.buildDefinitions.GNU.tools;

import com.ti.ccstudio.buildmodel.CodegenToolType;
import com.ti.ccstudio.devicemodel.ISAFamily;
import com.ti.ccstudio.project.core.internal.ProjectCorePlugin;
import com.ti.common.core.ICommonTypes;
import com.ti.common.project.core.Version;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.internal.core.envvar.DefaultEnvironmentContextInfo;
import org.eclipse.cdt.internal.core.envvar.EnvVarDescriptor;
import org.eclipse.cdt.internal.core.envvar.EnvironmentVariableManager;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * The tool type for recognizing GNU toolchain installations.
 */
public class GNUToolType extends CodegenToolType {
   /**
    * The name of the tool property that specifies the common prefix for GNU tool executable names.
    */
   public static final String PROP__TOOL_PREFIX = "TOOL_PREFIX"; //$NON-NLS-1$

   private static final String DEFAULT__EXECUTABLE_EXT = "out"; //$NON-NLS-1$

   private static final String DEFAULT__STATIC_LIBRARY_EXT = "a"; //$NON-NLS-1$

   private static final String[] DEFAULT__LINKER_COMMAND_FILE_EXTS = new String[] { "ld", //$NON-NLS-1$
         "lds" }; //$NON-NLS-1$

   private static final String BINARY_PARSER_ID = "org.eclipse.cdt.core.GNU_ELF"; //$NON-NLS-1$

   private static final String TOOLNAME__GCC = "gcc"; //$NON-NLS-1$

   /**
    * Tools besides gcc that must sit in bin with the same prefix as gcc; the size check later
    * requires toolSet to hold one gcc plus one file per entry here.
    */
   private static final String[] REMAINING_TOOLNAMES = { "ar", //$NON-NLS-1$
   };

   /**
    * Maps a substring of gcc --version output to the vendor recorded in the version; HashMap
    * iteration order is unspecified, so if the output contained several keys, which one wins is
    * not fixed.
    */
   private static final Map<String, String> KNOWN_VENDORS = new HashMap<>();
   static {
      KNOWN_VENDORS.put("GNU Tools for ARM Embedded Processors", "Linaro"); //$NON-NLS-1$ //$NON-NLS-2$
      KNOWN_VENDORS.put("Sourcery", "CodeSourcery"); //$NON-NLS-1$ //$NON-NLS-2$
      KNOWN_VENDORS.put("MSPGCC", "MSPGCC"); //$NON-NLS-1$ //$NON-NLS-2$
      KNOWN_VENDORS.put("Red Hat", "Red Hat"); //$NON-NLS-1$ //$NON-NLS-2$
   }

   /**
    * For a family with id X the tool type id becomes com.ti.ccstudio.GNU_X, and the root macro
    * name is GNU_CG_ROOT.
    */
   public GNUToolType(ISAFamily isaFamily) {
      super(generateToolTypeId(isaFamily), ICommonTypes.ToolChain.GNU.toString(), isaFamily,
            ICommonTypes.ToolChain.GNU, generateRootMacroName());
   }

   @Override
   public String getBinaryParserId() {
      // A family-specific parser takes precedence; the generic GNU ELF parser is used only when
      // the family defines none.
      String parserId = isaFamily.getBinaryParserId();
      if (parserId == null) {
         parserId = BINARY_PARSER_ID;
      }
      return parserId;
   }

   @Override
   public String getDefaultExecutableExtension() {
      return DEFAULT__EXECUTABLE_EXT;
   }

   @Override
   public String getDefaultStaticLibraryExtension() {
      return DEFAULT__STATIC_LIBRARY_EXT;
   }

   @Override
   public String[] getDefaultLinkerCommandFileExtensions() {
      return DEFAULT__LINKER_COMMAND_FILE_EXTS;
   }

   @Override
   public Version testForRecognizedToolVersion(IPath toolLocation) {
      Set<File> toolSet = new HashSet<>();
      String commonToolPrefix = null;
      String vendor = null;
      Version toolVersion = null;

      File binDir = toolLocation.append("bin").toFile(); //$NON-NLS-1$
      if (!binDir.isDirectory()) {
         return null;
      }
      // listFiles order is unspecified, so when several files end in gcc, each is run, the last
      // one seen decides prefix, vendor and version, and every one counts toward the size check.
      for (File child : binDir.listFiles()) {
         if (child.isFile()) {
            // Removing the extension lets arm-none-eabi-gcc.exe and arm-none-eabi-gcc both yield
            // the name arm-none-eabi-gcc and the prefix arm-none-eabi-.
            String childName = Path.fromOSString(child.getName()).removeFileExtension().lastSegment();
            if (childName.endsWith(TOOLNAME__GCC)) {
               commonToolPrefix = childName.substring(0, childName.length() - TOOLNAME__GCC.length());
               toolSet.add(child);

               try {
                  // run the gcc exec with --version to get tool vendor
                  String[] env = GNUToolType.getEnvironment();
                  // The child gets the variables of CDT's default environment context as its
                  // environment.
                  String command[] = { child.getAbsolutePath(), "--version" }; //$NON-NLS-1$
                  Process proc = Runtime.getRuntime().exec(command, env);
                  String result = readSTDOut(proc);
                  vendor = GNUToolType.extractVendor(result);

                  // run the gcc exec with -dumpversion to get tool version
                  command = new String[] { child.getAbsolutePath(), "-dumpversion" }; //$NON-NLS-1$
                  proc = Runtime.getRuntime().exec(command, env);
                  result = readSTDOut(proc);
                  // Empty -dumpversion output rejects the installation at once, even if other gcc
                  // files remain unvisited.
                  if (result.length() != 0) {
                     toolVersion = Version
                           .parse(Version.composeParseableString(result, ICommonTypes.ToolChain.GNU, vendor));
                  } else {
                     return null;
                  }
               } catch (Exception x) {
                  // Any failure to launch the tool or read its output is logged, and the
                  // installation is rejected.
                  ProjectCorePlugin.log(x);
                  return null;
               }
            }
         }
      }
      // This pass needs the prefix chosen by the first loop, so it runs only after all gcc
      // candidates are handled; with prefix msp430-, msp430-ar is accepted but a bare ar is not,
      // since its empty prefix differs.
      for (File child : binDir.listFiles()) {
         if (child.isFile()) {
            String childName = Path.fromOSString(child.getName()).removeFileExtension().lastSegment();
            for (String toolNameSeed : REMAINING_TOOLNAMES) {
               if (childName.endsWith(toolNameSeed)) {
                  String toolPrefix = childName.substring(0, childName.length() - toolNameSeed.length());
                  if (toolPrefix.equals(commonToolPrefix)) {
                     toolSet.add(child);
                  }
               }
            }
         }
      }

      // GNU tool names must be prefixed with the isa family id or name.
      if (commonToolPrefix == null) {
         return null;
      }
      // E.g. family id arm with prefix arm-none-eabi- passes on the id; the family name is tried
      // only when the id does not match, and both comparisons ignore case.
      if (!commonToolPrefix.toLowerCase(Locale.ENGLISH).startsWith(isaFamily.getId().toLowerCase(Locale.ENGLISH))) {
         if (!commonToolPrefix.toLowerCase(Locale.ENGLISH)
               .startsWith(isaFamily.getName().toLowerCase(Locale.ENGLISH))) {
            return null;
         }
      }
      // With ar as the only remaining tool, exactly two files are needed: one gcc and one ar with
      // the same prefix.
      if (toolSet.size() != 1 + REMAINING_TOOLNAMES.length) {
         return null;
      }
      if (toolVersion == null) {
         return null;
      }

      // save the common tool prefix for later
      toolVersion.properties.put(PROP__TOOL_PREFIX, commonToolPrefix);

      return toolVersion;
   }

   /**
    * Answers the environment variables in form name=value.
    *
    * @return The environment variables.
    */
   private static String[] getEnvironment() {
      List<String> varList = new LinkedList<>();
      for (EnvVarDescriptor var : EnvironmentVariableManager
            .getVariables(new DefaultEnvironmentContextInfo(null), false).getVariables()) {
         // Each CDT variable becomes a name=value string, the form Runtime.exec takes for its
         // environment array.
         varList.add(new StringBuilder(var.getName()).append('=').append(var.getValue()).toString());
      }
      return varList.toArray(new String[varList.size()]);
   }

   private static String generateToolTypeId(ISAFamily isaFamily) {
      return new StringBuilder("com.ti.ccstudio.").append(ICommonTypes.ToolChain.GNU.name()) //$NON-NLS-1$
            .append('_').append(isaFamily.getId()).toString();
   }

   private static String generateRootMacroName() {
      return new StringBuilder(ICommonTypes.ToolChain.GNU.name()).append("_CG_ROOT").toString(); //$NON-NLS-1$
   }

   /**
    * Extracts the vendor name from the tool's command-line version output.
    *
    * @param info
    *           The tool's command-line version output.
    *
    * @return The vendor name or <code>null</code> if the desired vendor information could not be
    * extracted.
    */
   private static String extractVendor(String info) {
      // Returns the vendor for the first key found as a substring of the output; when none
      // matches, the null vendor is passed on into Version.composeParseableString.
      for (Map.Entry<String, String> e : KNOWN_VENDORS.entrySet()) {
         if (info.contains(e.getKey())) {
            return e.getValue();
         }
      }
      return null;
   }

}
