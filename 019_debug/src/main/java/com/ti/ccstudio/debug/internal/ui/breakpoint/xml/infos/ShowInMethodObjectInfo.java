package com.ti.ccstudio.debug.internal.ui.breakpoint.xml.infos;

/**
 * Stores the Method Object View specific information to be used when adding a breakpoint
 */
public class ShowInMethodObjectInfo extends ShowInWithPropertyInfo {

    /**
     * Stores the Method Object View specific information to be used when adding a breakpoint
     * @param  autoSubmit - true = submit property to breakpoint when being selected, false = do not submit
     * @param  property - Property name to set when autoSubmit is true
     * @param  propertySelection - Property value to set name to when autoSubmit is true
     */
    public ShowInMethodObjectInfo(boolean autoSubmit, String property, String propertySelection) {
        // The single-string constructor wraps each value in a one-element array.
        // hasMultipleProperty() is therefore always false for this class.
        super(autoSubmit, property, propertySelection);
    }

}
