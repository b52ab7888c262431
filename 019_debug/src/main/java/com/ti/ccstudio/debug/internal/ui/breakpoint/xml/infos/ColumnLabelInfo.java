package com.ti.ccstudio.debug.internal.ui.breakpoint.xml.infos;

import com.ti.ccstudio.debug.internal.ui.breakpoint.IBpViewCol;

/**
 * Stores all the Column label information
 */
public class ColumnLabelInfo {

    /** The name of the column */
    public String fName;

    /** The short description of the column */
    public String fDesc;
    
    /** The width of the column */
    public int fWidth = 100;
    
    /** Determines if this column should be displayed context sensitive or not */
    public boolean fInitialCol = true;

    /** true = this columns has parameters */
    public boolean fHasParameter = false;
    
    /** The ISAs this column monitors */
    public TargetInfo[] fSupportedISAs = {};
    
    /** This columns primary properties */
    public Properties fPrimaryProperties = new Properties();
    
    /** The editor used in this column */
    public IBpViewCol.ColumnEditor fEditor = IBpViewCol.ColumnEditor.none;
    
    /** This columns informational properties */
    public Properties fInfoProperties = new Properties();
    
    /**
     * Each column gets its own Properties instances for primary and info properties. The empty
     * fProperties default lets readers iterate it without a null check, unless a caller assigns
     * null to it.
     */
    public static class Properties {
        
        /** Determines if once the breakpoint is submitted to the devices, it will be re-requested and re-filled out in the view */
        public boolean fAutoUpdate = false;
        
        /** A user clicks on a disassembly or source line then this becomes the line the breakpoint is hit at */
        public boolean fAutoSelect = false;
        
        /** Set of xPath statements to find the properties */
        public String[] fProperties = {};
        
    }
}
