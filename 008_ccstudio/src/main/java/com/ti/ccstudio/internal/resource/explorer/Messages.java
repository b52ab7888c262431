/*
 * Holds the resource explorer's localized UI strings as public static fields. NLS fills each field
 * from the key of the same name in the messages bundle when the class is first loaded, so the
 * strings can be read directly once the class is loaded.
 */
package com.ti.ccstudio.internal.resource.explorer;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
  
  private static final String BUNDLE_NAME = "com.ti.ccstudio.internal.resource.explorer.messages";

  public static String ResourceExplorerTitle;
  public static String ConfigurationDialog_Title;
  public static String ConfigurationDialog_Description;
  public static String ConfigurationDialog_BrowseDir_Message;
  public static String ConfigurationDialog_AddButton;
  public static String ConfigurationDialog_RemoveButton;
  public static String InitialFilterText;
  public static String FilterText_Description;
  public static String PackagesCombo_Label;
  public static String PackagesCombo_Description;
  public static String PackageAddButton_Label;
  public static String PackageAddButton_Description;
  public static String DevicesCombo_Label;
  public static String DevicesCombo_Description;
  public static String TopicsCombo_Label;
  public static String TopicsCombo_Description;
  
  static {
      NLS.initializeMessages(BUNDLE_NAME, Messages.class);
  }

  /**
   * Private, so the class is never instantiated and only serves its static fields.
   */
  private Messages() {
  }

}
