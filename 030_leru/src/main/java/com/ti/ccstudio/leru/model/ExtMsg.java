/*
 * Holds the localized message strings. On class load, the static initializer uses Eclipse NLS to
 * fill each public static String field from the bundle whose entry key matches the field name.
 * Renaming a field therefore requires renaming its key in the bundle, or the field will not get
 * its text.
 */
package com.ti.ccstudio.leru.model;

import org.eclipse.osgi.util.NLS;

class ExtMsg {
    /**
     * Base name of the properties bundle, written in package-dotted form, that NLS loads to supply
     * the field values.
     */
    private static final String BUNDLE_NAME = "com.ti.ccstudio.leru.model.ExtMsg"; //$NON-NLS-1$
    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, ExtMsg.class);
    }

    public static String AddGlobalVariable_Title;
    public static String AddGlobalVariable_AddJob;
    public static String AddGlobalVariable_ErrorTitle;
    public static String AddGlobalVariable_ErrorMessage;
    public static String ContinuousRefreshItem_Label;
    public static String ExportImport_ExportSelectFile;
    public static String ExportImport_ImportSelectFile;
    public static String ExportImport_ExportDataTitle;
    public static String ExportImport_ExportFileLabel;
    public static String ExportImport_Browse;
    public static String Find_IncludeDescription;
    public static String Find_IncludeDescriptionTooltip;
    public static String FormatDetails_Title;
    public static String FormatDetails_Instructions;
    public static String FormatDetails_SignedCharAsDecimal;
    public static String FormatDetails_UnsignedCharAsDecimal;
    public static String QFormatAction_Clear;
    public static String QFormatAction_Select;
    public static String QValueDialog_Title;
    public static String QValueDialog_QValueLabel;
    public static String ViewMemory_Job;
    public static String ViewMemory_Error;
    public static String ViewMemory_ErrorItems;
}
