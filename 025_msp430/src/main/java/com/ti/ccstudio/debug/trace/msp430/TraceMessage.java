/*
 * Holds localized text for the trace property page and the trace presentation columns, as public
 * static String fields that Eclipse NLS fills from a message bundle when the class loads.
 */
package com.ti.ccstudio.debug.trace.msp430;

import org.eclipse.osgi.util.NLS;

class TraceMessage
{
    /**
     * Base name of the bundle; NLS resolves it to TraceMessage.properties and its locale variants
     * in this package.
     */
    private static final String BUNDLE_NAME = "com.ti.ccstudio.debug.trace.msp430.TraceMessage"; //$NON-NLS-1$
    
    // Property Page
    public static String PropertyPage_Title;
    public static String PropertyPage_Desc;
    public static String PropertyPage_Mode;
    public static String PropertyPage_ModeFuture;
    public static String PropertyPage_ModeHistory;
    public static String PropertyPage_ModeSingleShot;
    public static String PropertyPage_ModeCollectData;
    public static String PropertyPage_FilterOn;
    public static String PropertyPage_FilterOnAllCycles;
    public static String PropertyPage_FilterOnInstructionFetch;
    public static String PropertyPage_Triggers;   

    // Presentation
    public static String Presentation_Column_MAB;
    public static String Presentation_Column_Instruction;
    public static String Presentation_Column_MDB;
    public static String Presentation_Column_Control;
    public static String Presentation_Column_ControlDesc;

    /**
     * Runs on first use of the class, so every field is set before it is read; each field name
     * must match a key in the bundle.
     */
    static
    {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, TraceMessage.class);
    }
}
