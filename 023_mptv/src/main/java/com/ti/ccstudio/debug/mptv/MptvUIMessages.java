/*
 * Holds the MPTV UI's translated strings in public static fields that the static initializer fills
 * when the class loads, so callers read them directly.
 */
package com.ti.ccstudio.debug.mptv;

import java.util.ResourceBundle;

import org.eclipse.osgi.util.NLS;

/**
 * Class for translation keys used in the MPTV UI
 */
public class MptvUIMessages
{
	private static final String BUNDLE_NAME = "com.ti.ccstudio.debug.mptv.MptvUIMessages";
	private static ResourceBundle bundle =
        ResourceBundle.getBundle(BUNDLE_NAME);

	public static String PinToContextAction_pin_message;
	public static String PinToContextAction_unpin_message;
	public static String PinToContextAction_defaultDeviceName;
    public static String Mptv_Preference_Description;
    public static String Mptv_Preference_Appearance;
    public static String Mptv_Preference_HexDataFormat_TIStyle;
    public static String Mptv_Preference_HexDataFormat_CStyle;
    public static String Mptv_Preference_HexDataFormatComboBoxName;

    // Static initializer required
    static {
        // NLS gives each public static String field the value of the same-named key in the
        // properties bundle named after this class.
        NLS.initializeMessages(MptvUIMessages.class.getName(), MptvUIMessages.class);
    }

	private MptvUIMessages()
	{
	}

}
