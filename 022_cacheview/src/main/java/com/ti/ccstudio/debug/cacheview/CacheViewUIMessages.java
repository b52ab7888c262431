/*
 * Holds the Cache View preference-page strings as static fields, which NLS fills from the resource
 * bundle of the same base name when the class is first loaded.
 */
package com.ti.ccstudio.debug.cacheview;

import java.util.ResourceBundle;

import org.eclipse.osgi.util.NLS;

/**
 * Localized messages for the Cache View plug-in
 * 
 * 
 */
public class CacheViewUIMessages
{
    private static final String BUNDLE_NAME = "com.ti.ccstudio.debug.cacheview.CacheViewUIMessages"; //$NON-NLS-1$
    /**
     * If no bundle with this base name can be found, getBundle throws and the class fails to
     * initialize.
     */
    private static ResourceBundle bundle = ResourceBundle.getBundle( BUNDLE_NAME );

    public static String Ctrv_Preference_Description;

    public static String Ctrv_Preference_Appearance;

    public static String Ctrv_Preference_HexDataFormat_TIStyle;

    public static String Ctrv_Preference_HexDataFormat_CStyle;

    public static String Ctrv_Preference_HexDataFormatComboBoxName;

    static
    {
        // NLS matches each public static String field to the bundle key of the same name, so
        // renaming a field needs the same change in the properties file.
        NLS.initializeMessages( CacheViewUIMessages.class.getName(), CacheViewUIMessages.class );
    }

    private CacheViewUIMessages( )
    {
    }
}
