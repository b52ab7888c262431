package com.ti.ccstudio.debug.internal.ui.breakpoint.widgets;

/**
 * Stores the enable conditions for the widget
 */
public class EnableConditionInfo {

    /** User defined ID of the text or file widget that will fire this enable condition */
    private String fId;
    
    /** List of values that the text or file widget must contain for this enable condition to become active */
    private String[] fValues;
    
    /**
     * Creates an enable condition by storing the needed information
     * @param id - The ID of the text or file widget this condition will fire from
     * @param values - List of values that the text or file widget must contain for this enable condition to become active 
     */
    public EnableConditionInfo(String id, String[] values) {
        // Neither argument is checked. A null ID or null values array is stored as given.
        fId = id;
        // The values array is kept by reference, so edits made by the caller after construction
        // change this condition.
        fValues = values;
    }
    
    /**
     * Returns the ID of the file or text widget
     * @return - The ID of the file or text widget
     */
    public String getId() {
        return fId;
    }
    
    /**
     * Returns a list of values that the text or file widget must contain for this enable condition to become active
     * @return - A list of values required to fire this enable condition
     */
    public String[] getValues() {
        return fValues;
    }

}
