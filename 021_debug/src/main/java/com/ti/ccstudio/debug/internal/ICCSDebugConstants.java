package com.ti.ccstudio.debug.internal;

/**
 * Contains constants shared by the internal UI elements.
 */
public interface ICCSDebugConstants
{
    /** Option that disables interrupts while source stepping. */
    public static final String DISABLE_INT_WHILE_STEPPING = "DisableIntWhileSrcStepping";
    /** Emulator driver type. */
    public static final int DRVTYPE_EMU = 0;
    
    
}
