package com.ti.ccstudio.deviceModel.MSP430;

import com.ti.ccstudio.buildmodel.CodegenToolDescriptor;
import com.ti.ccstudio.devicemodel.ISA;
import com.ti.ccstudio.devicemodel.RealDevice;
import com.ti.ccstudio.project.core.internal.tools.CodegenToolDiscoveryManager;
import com.ti.ccstudio.system.setup.SystemSetupWriter.SetupItem;
import com.ti.common.core.ICommonTypes.DeviceVariant;
import com.ti.common.core.ICommonTypes.OutputFormat;
import com.ti.common.core.ICommonTypes.ToolChain;
import com.ti.common.project.core.Version;
import com.ti.common.project.core.initializer.ProjectAttributes;

import java.text.MessageFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Models a MSP430 device.
 * 
 */
public class RealMSP430Device extends RealDevice {

   /**
    * Caches whether this is a 430X device, so we don't perform string operations for every build-time property. This
    * is a tri-state variable and only once it has been computed is it non-null.
    * 
    * @see #is430X()
    */
   private Boolean is430X;

   /**
    * Instantiates a new real msp430 device.
    * 
    * @param si
    *           - the si
    * @param siDelegate
    *           - the si delegate
    * @param isa
    *           - the isa
    * @param isDisambiguationNeeded
    *           - the is disambiguation needed
    */
   protected RealMSP430Device(final SetupItem si, final SetupItem siDelegate, final ISA isa,
      boolean isDisambiguationNeeded) {
      // The ID joins the delegate and peripheral items, while the part number comes from the
      // delegate alone.
      super(composeId(si, siDelegate), extractPartNumber(siDelegate), si, siDelegate, DeviceVariant.MSP430, isa, null,
         isDisambiguationNeeded);
   }

   @Override
   public SetupItem pickDefaultConnection(Set<SetupItem> availableConnections) {
      // The base class choice wins; a USB connection is only a fallback.
      SetupItem super_connection = super.pickDefaultConnection(availableConnections);
      if (super_connection != null) {
         return super_connection;
      }

      // USB
      for (SetupItem connection : availableConnections) {
         // The first connection whose name contains "USB" is taken; the result depends on the
         // set's iteration order. Null means no match.
         if (connection.name.contains("USB")) {
            return connection;
         }
      }

      return null;
   }

   @Override
   protected IPath doGetLinkerCommandFileLocation(ProjectAttributes context, CodegenToolDescriptor tool) {
      // linker command files are located in the tool's include directory
      return tool.getIncludeDirectory();
   }

   @Override
   protected String getIncludeFolderName(ProjectAttributes context) {
      if (context.toolChain == ToolChain.GNU)
         return "include_gcc";
      
      return "include";
   }

   @Override
   protected IPath doGetDefaultLinkerCommandFile(ProjectAttributes context) {
      // Only the TI toolchain gets a default command file, for example lnk_msp430f5529.cmd, named
      // from the lower-cased device file name stub.
      if (context.toolChain != ToolChain.TI) {
         return null;
      }

      return Path.fromOSString(MessageFormat.format("lnk_{0}.cmd",
         extractDeviceFileNameStub(siDelegate).toLowerCase(Locale.ENGLISH)));
   }

   @Override
   protected IPath doGetDefaultRuntimeSupportLibrary(ProjectAttributes context) {
      // A default runtime library is set only for TI builds in COFF format; other cases return
      // null.
      if (context.toolChain != ToolChain.TI) {
         return null;
      }
      else if (context.outputFormat != OutputFormat.COFF) {
         return null;
      }

      // 430X devices link rts430x.lib and all others link rts430.lib.
      if (is430X()) {
         return Path.fromOSString("rts430x.lib");
      }
      return Path.fromOSString("rts430.lib");
   }

   @Override
   protected List<String> doGetDefaultCompilerBuildOptions(ProjectAttributes context) {
      List<String> options = new LinkedList<String>();

      if (context.toolChain == ToolChain.TI) {
         // Gives -vmspx for 430X devices and -vmsp otherwise.
         options.add(new StringBuilder("-v").append(is430X() ? "mspx" : "msp").toString());

         // Printf support is added only when the device defines the property.
         String prop_printfSupport = getStringProperty("PrintfDefault_support");
         if (prop_printfSupport != null)
            options.add(new StringBuilder("--printf_support=").append(prop_printfSupport).toString());
      }

      return options;
   }

   @Override
   protected List<String> doGetDefaultLinkerBuildOptions(ProjectAttributes context) {
      List<String> options = new LinkedList<String>();

      if (context.toolChain == ToolChain.TI) {
         Integer prop_defaultHeapSize = getNumericProperty("HeapDefaultSize");
         if (prop_defaultHeapSize != null) {
            options.add(new StringBuilder("--heap_size=").append(prop_defaultHeapSize).toString());
         }

         Integer prop_defaultStackSize = getNumericProperty("StackDefaultSize");
         if (prop_defaultStackSize != null) {
            options.add(new StringBuilder("--stack_size=").append(prop_defaultStackSize).toString());
         }

         // The hw_mpy value is mapped to a multiplier option: 1 or 2 gives 16, 4 gives 32, and 8
         // gives F5. Any other value adds nothing.
         final String PROP_MP_LEVEL = "hw_mpy";
         Integer hwMultiplier = getNumericProperty(PROP_MP_LEVEL);
         if (hwMultiplier != null) {
            Version buildDefinitionVersion = CodegenToolDiscoveryManager.INSTANCE.getBuildDefinitionVersion(
               getISAFamily(), context.toolVersion);
            // Build definition major version 3 and later use the "=" form of the option and know
            // the F5 multiplier. Older versions use the ":" form and have no F5 case.
            if (buildDefinitionVersion.major >= 3) {
               switch (hwMultiplier) {
                  case 1:
                  case 2:
                     options.add("--use_hw_mpy=16");
                     break;
                  case 4:
                     options.add("--use_hw_mpy=32");
                     break;
                  case 8:
                     options.add("--use_hw_mpy=F5");
                     break;
               }
            }
            else {
               switch (hwMultiplier) {
                  case 1:
                  case 2:
                     options.add("--use_hw_mpy:16");
                     break;
                  case 4:
                     options.add("--use_hw_mpy:32");
                     break;
               }
            }
         }
      }

      return options;
   }

   /**
    * Returns the key used for indexing this device. Trailing letters of the name are dropped, the first digit of the
    * trailing number is kept and each further digit is replaced by an X, so MSP430F5510 and MSP430F5529 share the key
    * MSP430F5XXX.
    * 
    * @return the device index filter key
    */
   @Override
   protected String doGetDeviceIndexFilterKey() {

      // Trailing letters are skipped, then the run of digits before them, so prefixEnd ends on the
      // first digit. For MSP430F5529 the key is "MSP430F5" plus one X for each of the 3 remaining
      // digits.
      String name = getName();
      int nameLength;
      // ignore trailing letters
      for (nameLength = name.length(); Character.isLetter(name.charAt(nameLength - 1)); nameLength--)
         ;
      // ignore digits
      int prefixEnd;
      for (prefixEnd = nameLength - 1; Character.isDigit(name.charAt(prefixEnd)); prefixEnd--)
         ;
      // keep complete prefix (including letters)
      prefixEnd++;

      // prefixEnd + 1 keeps the first digit of the trailing number.
      StringBuilder filterKey = new StringBuilder(name.substring(0, prefixEnd + 1));
      // append X for each remaining digit after the first one
      for (int i = 1; i < nameLength - prefixEnd; i++) {
         filterKey.append('X');
      }
      return filterKey.toString();
   }

   private boolean is430X() {
      // Computed once on first use; the property is read only while the cache is null.
      if (is430X == null) {
         // A missing cpu_family property leaves the device marked as not 430X.
         is430X = false;

         String prop_cpuFamily = getStringProperty("cpu_family");
         if (prop_cpuFamily != null) {
            // The cpu_family check ignores case and uses a fixed English locale, so letter case
            // does not vary with the system locale.
            is430X = prop_cpuFamily.toUpperCase(Locale.ENGLISH).startsWith("MSP430X");
         }
      }
      return is430X;
   }

   private static String composeId(SetupItem si, SetupItem siDelegate) {
      // ID is a combination of the delegate part number and the peripheral ID
      if (si != siDelegate) {
         return new StringBuilder(String.valueOf(siDelegate.name)).append('.').append(extractRawId(si)).toString();
      }
      else {
         return si.name;
      }
   }

   private static String extractPartNumber(SetupItem siDelegate) {
      return siDelegate.name;
   }

   /**
    * Returns the setup item's file name without extension. The file names don't always follow the part number, so
    * the file name is used instead of the part number.
    * 
    * @param si
    *           - the si delegate
    */
   private static String extractDeviceFileNameStub(SetupItem si) {
      // For example, a file "msp430f5529.xml" gives the stub "msp430f5529".
      return Path.fromOSString(si.fileName).removeFileExtension().lastSegment();
   }
}
