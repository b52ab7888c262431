package com.ti.ccstudio.debug.internal.ui.breakpoint.xml.infos;

/**
 * Stores the Disassembly view specific information to be used when adding a breakpoint
 */
public class ShowInDisassemblyViewInfo extends ShowInWithPropertyInfo {
    
    /**
     * Stores the Disassembly view specific information to be used when adding a breakpoint
     * @param  autoSubmit - true = submit property to breakpoint when being selected, false = do not submit
     * @param  property - Property name to set when autoSubmit is true
     * @param  propertySelection - Property value to set name to when autoSubmit is true
     */
    public ShowInDisassemblyViewInfo(boolean autoSubmit, String[] property, String[] propertySelection) {
        // Uses the array constructor, so several property/value pairs may be given. Both arrays
        // are stored as passed.
        super(autoSubmit, property, propertySelection);
    }
}
