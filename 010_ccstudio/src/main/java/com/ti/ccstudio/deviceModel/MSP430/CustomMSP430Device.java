package com.ti.ccstudio.deviceModel.MSP430;

import com.ti.ccstudio.buildmodel.CodegenToolDescriptor;
import com.ti.ccstudio.devicemodel.Device;
import com.ti.common.core.ICommonTypes.DeviceVariant;
import com.ti.common.core.ICommonTypes.OutputFormat;
import com.ti.common.core.ICommonTypes.ToolChain;
import com.ti.common.project.core.initializer.ProjectAttributes;

import org.eclipse.core.runtime.IPath;

/**
 * Models a custom MSP430 device.
 */
public class CustomMSP430Device extends Device {

   /**
    * The custom devices ID
    */
   public static final String ID = "com.ti.ccstudio.deviceModel.MSP430.CustomMSP430Device";

   /**
    * Instantiates a new custom msp430 device.
    */
   public CustomMSP430Device() {
      // The custom device has no setup item; it is identified only by the fixed ID and the MSP430
      // ISA name.
      super(ID, Messages.customDevice_name, Device.Type.CUSTOM, DeviceVariant.MSP430, "MSP430", null);
   }

   @Override
   protected OutputFormat doGetDefaultOutputFormat(boolean toolSupportsElfFormat) {
      // Without ELF support there is no default format, so null is returned rather than falling
      // back to COFF.
      if (!toolSupportsElfFormat) {
         return null;
      }
      // use ELF by default
      return OutputFormat.ELF;
   }

   @Override
   protected IPath doGetLinkerCommandFileLocation(ProjectAttributes context, CodegenToolDescriptor tool) {
      // include directory is the default for custom devices
      return tool.getIncludeDirectory();
   }

	/**
	 * The GNU toolchain reads headers from include_gcc; every other toolchain uses include.
	 */
	@Override
	protected String getIncludeFolderName(ProjectAttributes context) {
		if (context.toolChain == ToolChain.GNU)
			return "include_gcc";
		
		return "include";
	}
}
