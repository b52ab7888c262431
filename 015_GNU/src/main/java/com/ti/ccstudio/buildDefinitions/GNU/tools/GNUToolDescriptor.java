package com.ti.ccstudio.buildDefinitions.GNU.tools;

import com.ti.ccstudio.buildmodel.CodegenToolDescriptor;
import com.ti.common.project.core.Version;

import java.text.MessageFormat;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;

/**
 * The GNU tool descriptor.
 */
public class GNUToolDescriptor extends CodegenToolDescriptor {
   private final IPath gccCommand;

   private final IPath asCommand;

   private final IPath ldCommand;

   private final IPath arCommand;

   private final IPath objcopyCommand;

   private final IPath includeDirLocation;

   private final IPath libDirLocation;

   private final IPath gccLibDirLocation;

   GNUToolDescriptor(Version toolVersion, IPath location, GNUToolDefinition definition) {
      super(toolVersion, location, definition);

      // The prefix is stored by GNUToolType.testForRecognizedToolVersion, so descriptors built
      // from other versions have no prefix. MessageFormat would then render "null" and the later
      // charAt would throw.
      String commonToolPrefix = toolVersion.properties.get(GNUToolType.PROP__TOOL_PREFIX);
      gccCommand = findToolExecutable(location, MessageFormat.format("{0}gcc", commonToolPrefix)); //$NON-NLS-1$
      asCommand = findToolExecutable(location, MessageFormat.format("{0}as", commonToolPrefix)); //$NON-NLS-1$
      ldCommand = findToolExecutable(location, MessageFormat.format("{0}ld", commonToolPrefix)); //$NON-NLS-1$
      arCommand = findToolExecutable(location, MessageFormat.format("{0}ar", commonToolPrefix)); //$NON-NLS-1$
      // Each command may be null when neither bin/<name> nor, on Windows, bin/<name>.exe is a
      // file.
      objcopyCommand = findToolExecutable(location, MessageFormat.format("{0}objcopy", commonToolPrefix)); //$NON-NLS-1$

      // strip trailing separators (e.g. '-') from the prefix to get the target directory name
      while (!Character.isLetterOrDigit(commonToolPrefix.charAt(commonToolPrefix.length() - 1))) {
         // A prefix made only of non-alphanumeric characters would shrink to empty and then throw
         // StringIndexOutOfBoundsException. An empty prefix already throws on the first check.
         commonToolPrefix = commonToolPrefix.substring(0, commonToolPrefix.length() - 1);
      }

      // With prefix "arm-none-eabi-" this gives <location>/arm-none-eabi/include; if that is not a
      // directory the install location is used instead.
      IPath includeDirLocation = location.append(commonToolPrefix).append("include"); //$NON-NLS-1$
      this.includeDirLocation = includeDirLocation.toFile().isDirectory() ? includeDirLocation : location;
      IPath libDirLocation = location.append(commonToolPrefix).append("lib"); //$NON-NLS-1$
      this.libDirLocation = libDirLocation.toFile().isDirectory() ? libDirLocation : location;
      // The GCC lib path is <location>/lib/gcc/<target>/<version>, for example
      // lib/gcc/arm-none-eabi/9.2.1, using the version's display string.
      IPath gccLibDirLocation = location.append("lib/gcc").append(commonToolPrefix) //$NON-NLS-1$
            .append(toolVersion.toDisplayString(false));
      this.gccLibDirLocation = gccLibDirLocation.toFile().isDirectory() ? gccLibDirLocation : location;
   }

   @Override
   public GNUToolDefinition getDefinition() {
      return (GNUToolDefinition) super.getDefinition();
   }

   @Override
   public boolean isFullySupported() {
      // A tool older than the definition's version is still usable but is reported as not fully
      // supported.
      return !getVersion().isOlderThan(getDefinition().getVersion());
   }

   /**
    * Answers the include directory for this tool.
    *
    * @return The include directory for this tool.
    */
   public IPath getIncludeDirectory() {
      return includeDirLocation;
   }

   /**
    * Answers the lib directory for this tool.
    *
    * @return The lib directory for this tool.
    */
   public IPath getLibDirectory() {
      return libDirLocation;
   }

   /**
    * Answers the GCC lib directory for this tool.
    *
    * @return The gcc lib directory for this tool.
    */
   public IPath getGCCLibDirectory() {
      return gccLibDirLocation;
   }

   /**
    * Answers a string that can be used within the toolchain's linker options
    * to reference a particular library.
    * <p>
    *
    * @param libraryName
    *           The name of the library to reference.
    *
    * @return The string reference.
    */
   public String composeLibraryReference(String libraryName) {
      // Strips a leading "lib" and the file extension, so "libm.a" becomes "m". This is the form
      // the linker's -l option expects.
      if (libraryName.startsWith("lib")) { //$NON-NLS-1$
         libraryName = libraryName.substring(3);
      }
      return Path.fromOSString(libraryName).removeFileExtension().toString();
   }

   /**
    * Answers the executable for the GNU Compiler tool.
    *
    * @return The executable for the GNU Compiler tool.
    */
   public IPath getGccCommand() {
      return gccCommand;
   }

   /**
    * Answers the executable for the GNU Assembler tool.
    *
    * @return The executable for the GNU Assembler tool.
    */
   public IPath getAsCommand() {
      return asCommand;
   }

   /**
    * Answers the executable for the GNU Linker tool.
    *
    * @return The executable for the GNU Linker tool.
    */
   public IPath getLdCommand() {
      return ldCommand;
   }

   /**
    * Answers the executable for the GNU Archiver tool.
    *
    * @return The executable for the GNU Archiver tool.
    */
   public IPath getArCommand() {
      return arCommand;
   }

   /**
    * Answers the executable for the GNU Object Copier tool.
    *
    * @return The executable for the GNU Object Copier tool.
    */
   public IPath getObjcopyCommand() {
      return objcopyCommand;
   }

   /**
    * Attempts to locate the executable for the tool specified by the
    * given <code>toolNameSeed</code> parameter.
    * <p>
    *
    * @param toolLocation
    *           The absolute path to the tool's base directory.
    * @param toolNameSeed
    *           The executable name of the tool, without directory or extension.
    *
    * @return The absolute path to the executable for the specified tool.  If the
    * executable for the specified tool could not be located, <code>null</code>
    * is returned.
    */
   private IPath findToolExecutable(IPath toolLocation, String toolNameSeed) {
      String executableName = new StringBuilder("bin/").append(toolNameSeed).toString(); //$NON-NLS-1$
      IPath toolPath = toolLocation.append(executableName);
      if (toolPath.toFile().isFile()) {
         return toolPath;
      }
      // The ".exe" fallback is only tried on Windows; elsewhere only the bare name is checked.
      if (Platform.OS_WIN32.equals(Platform.getOS())) {
         toolPath = toolLocation.append(new StringBuilder(executableName).append(".exe").toString()); //$NON-NLS-1$
         if (toolPath.toFile().isFile()) {
            return toolPath;
         }
      }
      return null;
   }
}
