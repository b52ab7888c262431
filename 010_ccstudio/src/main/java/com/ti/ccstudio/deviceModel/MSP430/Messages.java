package com.ti.ccstudio.deviceModel.MSP430;

import org.eclipse.osgi.util.NLS;

/**
 * Exposes localized resources.
 * 
 */
public class Messages extends NLS {

   private static final String BUNDLE_NAME = "com.ti.ccstudio.deviceModel.MSP430.messages";//$NON-NLS-1$

   public static String customDevice_name;

   /**
    * Fills customDevice_name from the bundle when the class loads; the field name must match the
    * key in the messages file.
    */
   static // load message values from bundle file
   {
      NLS.initializeMessages(BUNDLE_NAME, Messages.class);
   }
}
