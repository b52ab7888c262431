/*
 * One reset menu choice: its name, availability, default status, and its action.
 */
package com.ti.ccstudio.debug.internal;

public interface IContainerResetDropDownItem 
{
    String getName();
    boolean isAllowed();
    void issueReset();
    boolean isDefault();

}
