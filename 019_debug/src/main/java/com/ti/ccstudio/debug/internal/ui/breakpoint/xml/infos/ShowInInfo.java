package com.ti.ccstudio.debug.internal.ui.breakpoint.xml.infos;

/**
 * Acts as a base for other ShowIn classes.
 */
public abstract class ShowInInfo {
    
    /** true = submit property to breakpoint when being selected, false = do not submit */
    private boolean fAutoSubmit = false;

    /**
     * Sets the default values for the basic ShowIn data.
     * @param  autoSubmit - true = submit property to breakpoint when being selected, false = do not submit
     */
    public ShowInInfo(boolean autoSubmit) {
        // The false initializer is always replaced here. With no setter, the flag stays fixed
        // after construction.
        fAutoSubmit = autoSubmit;
    }
    
    /**
     * Returns if we should auto submit this breakpoint type upon selection.
     * @return - true = submit property to breakpoint when being selected, false = do not submit
     */
    public boolean getAutoSubmit() {
        return fAutoSubmit;
    }
    
}
