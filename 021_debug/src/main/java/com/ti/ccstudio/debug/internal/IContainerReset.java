package com.ti.ccstudio.debug.internal;

import java.util.List;

/**
 * Resets allowed from this container.
 *
 */
public interface IContainerReset
{
    /**
     * Return a String that identifies the default reset for the current target.  In most cases
     * this will indeed be 'Reset', but if this is not the case, then this will be defined
     * by the target definition.
     * 
     * @return The name of the default reset defined by the current target definition.
     */
    public String getDefaultResetName();
    
    /**
     * Indicates if the current target can perform a default reset.
     * 
     * @return true if a default reset is allowed or false if it is not allowed.
     */
    public boolean canAnyPerformDefaultReset();

    /**
     * Instruct the container to try to perform the default reset.
     */
    public void performDefaultReset();

    /**
     * Indicates if the current target can perform a system reset.
     * 
     * @return true if a system reset is allowed or false if it is not allowed.
     */
    public boolean canAnyPerformSystemReset();

    /**
     * Instruct the container to try to perform the system reset.
     */
    public void performSystemReset();
    
    /**
     * Return a list of items that define the choices that can show up on the reset
     * cascading menu.
     */
    public List<IContainerResetDropDownItem> getAvaliableResetOptions();
}
