package com.ti.ccstudio.debug.internal.ui.breakpoint.xml.infos;

import com.ti.ccstudio.debug.internal.ui.breakpoint.widgets.WidgetInfo;

/**
 * Stores all the new breakpoint dialog information.
 */
public class NewBreakpointInfo {

    /** The name of the dialog that will be displayed. */
    public String fName;
    
    /** This is the default addBreakpoint dialog in Eclipse, and it can be used as is. */
    public boolean fDefault;
    
    /** Decides if the breakpoint dialog will show advanced features or not. */
    public boolean fShowAdvanced;
    
    /** 
     * The breakpoint type this dialog is to be used for. If we get a breakpoint type that is the same as 
     * this, then we want to use this dialog.
     */
    public Integer fBreakpointType;
    
    /** The name of the breakpoint type this dialog is to be used for. */
    public String fBreakpointName;
    
    /** Determines if general tab is enabled in the dialog. */
    public boolean fEnable = true;
    
    /** The device(s) this dialog suppports. */
    public TargetInfo[] fSupportedISAs = {};
    
    /** List of properties that stores the default properties used if a specific ISA is not supported. */
    public DefaultPropertyInfo[][] fMultiBreakpointDefaultProperties = {};
    
    /** List of properties to show the capabilities of this breakpoint in the various areas of CCS. */
    public ShowInInfo[] fShowIn = {};
    
    /** List of properties that stores the default properties. */
    public DefaultPropertyInfo[][] fDefaultProperties = {};
    
    /** Determines the fire order of the enable conditions. */
    public String[] fSubmitSequence = {};

    /** Stores all the information on the widgets to be created. */
    public WidgetInfo[] fWidgets = {};
    
    /** Determines the grid column count. */
    public int fDialogGridColCount;
    
    /** The path to the file for this "input" */
    private String fFilePath;
    
    /**
     * Stores the name of the file used for this "input".
     *  
     * @param filePath - The path to the file for this "input"
     */
    public NewBreakpointInfo(String filePath) {
        // Only the file path is set here. The public fields are filled in afterwards, so until
        // then the getters return the field defaults: null, false, 0, true for fEnable, or empty
        // arrays.
        fFilePath = filePath; 
    }
    
    /**
     * Returns the filepath of the file used for this "input".
     * @return - The filepath of the file used for this "input"
     */
    public String getFilePath() {
        return fFilePath;
    }
    
    /**
     * Returns the name of the dialog to be displayed.
     * @return - The name of the dialog to be displayed
     */
    public String getName() {
        return fName;
    }
    
    /**
     * Returns if this is the default dialog or not.
     * @return - true = this is the default dialog, false = this isn't the default
     */
    public boolean getDefault() {
        return fDefault;
    }
    
    /**
     * Returns if the dialog should be shown with advanced features enabled.
     * @return - true = advanced features enabled, false = advanced features disabled.
     */
    public boolean getShowAdvanced() {
        return fShowAdvanced;
    }
    
    /**
     * Returns the type of breakpoint this dialog is used for.
     * @return - The type of breakpoint this dialog is used for
     */
    public int getBreakpointType() {
        // fBreakpointType is an Integer. If it is still null when this is called, unboxing to int
        // throws NullPointerException.
        return fBreakpointType;
    }
    
    /**
     * Returns the breakpoint this dialog is used for, this is only used with eclipse
     * breakpoints.
     * @return - The breakpoint this dialog is used for
     */
    public String getBreakpointName() {
        return fBreakpointName;
    }
    
    /**
     * Returns whether the general tab is enabled for the dialog or not.
     * @return - true = tab is enabled, false = tab is disabled
     */
    public boolean getEnable() {
        return fEnable;
    }

    /**
     * Returns the ISAs the dialog supports.
     * @return - List of ISAs that the dialog supports
     */
    public TargetInfo[] getSupportedISA() {
        // Returns the stored array itself, like the other array getters here. Changes to its
        // elements alter this info.
        return fSupportedISAs;
    }

    /**
     * Returns the list of elements to show in the various area of CCS.
     * @return - List of elements to show in the various area of CCS
     */
    public ShowInInfo[] getShowIn() {
        return fShowIn;
    }

    /**
     * Returns the property list that has the default breakpoints values.
     * @return - 2D array of default property/value pairs
     */
    public DefaultPropertyInfo[][] getDefaultProperty() {
        return fDefaultProperties;
    }

    /**
     * Returns the default submit sequence.
     * @return - The default submit sequence
     */
    public String[] getSubmitSequence() {
        return fSubmitSequence;
    }

    /**
     * Returns the various widget attributes the dialog will display.
     * @return - The various widget attributes the dialog will display
     */
    public WidgetInfo[] getWidgets() {
        return fWidgets;
    }
    
    /**
     * Returns the grid column count for the main grid in the dialog.
     * @return - The grid column count for the main grid in the dialog.
     */
    public int getGridColCount() {
        // fDialogGridColCount defaults to 0 until it is assigned.
        return fDialogGridColCount;
    }
    
    /**
     * Create a hash for this object from its file path, name and breakpoint type
     * @return - A hash for this object
     */
    @Override
    public int hashCode() {
        // String concatenation turns null fields into the text "null", so this never throws on
        // unset fields. For example, path "a.xml", name "N", no breakpoint name and type 3 give
        // the hash of "a.xmlNnull3". Changing any of these four fields after the object is put
        // into a hash-based collection changes its hash.
        return (fFilePath + fName + fBreakpointName + fBreakpointType).hashCode();
    }
}
