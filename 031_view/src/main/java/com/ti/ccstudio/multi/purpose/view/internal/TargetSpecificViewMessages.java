/*
 * Holds the view's localized strings as public static fields, filled once when the class loads by
 * NLS.initializeMessages, which matches each field name to a key in the message bundle named after
 * this class.
 */
package com.ti.ccstudio.multi.purpose.view.internal;

import org.eclipse.osgi.util.NLS;

/**
 * Utility class used to get an internationalized strings.
 * 
 */
public class TargetSpecificViewMessages
{
  public static String ControlPanel_FilterText_Label;
  public static String ControlPanel_NoTargetNameError;
  public static String ControlPanel_NoDebugOptionError;
  public static String ControlPanel_JunkPartError;
  public static String ControlPanel_TargetSelectionWarning;
  public static String RememberMySettingsButton_Label;
  public static String RememberMySettingsButton_Tooltip;
  public static String RememberMySettingsButton_Info;
  public static String RememberMySettings_Error;
  public static String ControlPanel_Error3;
  public static String ControlPanel_Error4;
  public static String ControlPanel_Error5;
  public static String ControlPanel_Error6;
  public static String ControlPanel_Error7;
  public static String ControlPanel_Error8;
  /**
   * Used as a MessageFormat pattern whose first argument is the name of the action whose view
   * failed to open.
   */
  public static String ControlPanel_Error9;
  public static String ControlPanel_ErrorDialogTitle;
  public static String ControlPanel_TooltipHelp;
  public static String ControlPanel_TooltipHelpOn;
  public static String GelFilesView_Label;
  public static String GelFilesView_Load;
  /**
   * The content provider compares contribution names to this value to decide which contribution
   * gets the ARM target check.
   */
  public static String ARMOptions_Label;
  /**
   * Matching contribution names get the flash property check in the content provider.
   */
  public static String FlashProgramming_label;
  
  /**
   * Field names must match the bundle keys exactly to be filled.
   */
  static
  {
    // initialize resource bundle
    NLS.initializeMessages(TargetSpecificViewMessages.class.getName(), TargetSpecificViewMessages.class);
  }

  private TargetSpecificViewMessages()
  {
  }
}
