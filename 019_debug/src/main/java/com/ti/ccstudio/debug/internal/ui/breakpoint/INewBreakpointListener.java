package com.ti.ccstudio.debug.internal.ui.breakpoint;

/**
 *
 * @category Create a new breakpoint based on new bp menu
 */
public interface INewBreakpointListener {

    /**
     * Create the new breakpoint based on a list of input items (widget)
     *
     * @param menuWidgetNames
     * @param newMenuBreakpointInputItems
     * @throws NewBpMenuException
     *             Error when creating the new breakpoint
     */
    void submitChanges(String[] menuWidgetNames, String[] newMenuBreakpointInputItems) throws NewBpMenuException;
}
