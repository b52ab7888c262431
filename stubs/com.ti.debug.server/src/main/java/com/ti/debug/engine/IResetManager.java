/*
 * Stand-in for the debug server's IResetManager (the native server is not shipped).
 */
package com.ti.debug.engine;

public interface IResetManager {
	boolean capableHaltOnReset();
	IAdvancedResets getAdvancedResets();
	boolean getResetMode();
	void setResetMode(boolean haltOnReset);
}
