package com.ti.ccstudio.debug.internal.ui.breakpoint.xml.infos;

/**
 * Stores the Eclipse Breakpoint View specific information to be used when adding a breakpoint
 */
public class ShowInBreakpointViewInfo extends ShowInInfo {

    /**
     * Stores the Breakpoint View specific information to be used when adding a breakpoint
     * @param  autoSubmit - true = submit property to breakpoint when being selected, false = do not submit
     */
    public ShowInBreakpointViewInfo(boolean autoSubmit) {
        // This view adds no property arrays. Only the auto-submit flag kept by ShowInInfo applies.
        super(autoSubmit);
    }


}
