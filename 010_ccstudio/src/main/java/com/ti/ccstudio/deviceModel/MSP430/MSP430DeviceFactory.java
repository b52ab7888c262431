/*
 * Builds MSP430 device definitions for the real-device factory base: the constructor registers the
 * MSP430 variant with ISA id "MSP430", and each setup item pair handed in becomes a
 * RealMSP430Device.
 */
package com.ti.ccstudio.deviceModel.MSP430;

import com.ti.ccstudio.devicemodel.Device;
import com.ti.ccstudio.devicemodel.RealDeviceFactory;
import com.ti.ccstudio.system.setup.SystemSetupWriter.SetupItem;
import com.ti.common.core.ICommonTypes.DeviceVariant;

/**
 * Specialized factory for creating RealMSP430Device objects.
 * 
 */
public class MSP430DeviceFactory extends RealDeviceFactory {

   public static final String DEVICE_ISA_ID = "MSP430"; //$NON-NLS-1$

   /**
    * Instantiates a new real msp430 device factory.
    */
   public MSP430DeviceFactory() {
      super(DeviceVariant.MSP430, DEVICE_ISA_ID, null);
   }

   @Override
   protected Device createDeviceDefinition(SetupItem si, SetupItem siDelegate, boolean isDisambiguationNeeded) {

      // The factory's ISA and the disambiguation flag are passed through unchanged.
      return new RealMSP430Device(si, siDelegate, getDeviceISA(), isDisambiguationNeeded);
   }
}
