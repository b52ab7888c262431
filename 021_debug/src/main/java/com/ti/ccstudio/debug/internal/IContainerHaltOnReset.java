/*
 * Declares queries and a setter for a container's halt-on-reset state.
 */
package com.ti.ccstudio.debug.internal;

public interface IContainerHaltOnReset {

    public boolean canAnyToggleHaltOnReset();

    public boolean canAnyDisableHaltOnReset();

    public boolean isAllHaltOnResetEnabled();

    public void setHaltOnReset(boolean state);

}
