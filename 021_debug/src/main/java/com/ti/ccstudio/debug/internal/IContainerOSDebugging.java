/*
 * Declares queries and a toggle for a container's OS debugging state.
 */
package com.ti.ccstudio.debug.internal;

public interface IContainerOSDebugging {
	
    public boolean canAnyToggleOSDebugging();
	public boolean canAnyDisableOSDebugging();
	public boolean isAllOSDebuggingEnabled();
	public void enableOSDebugging(boolean enabled);

}
