/*
 * Stand-in for the debug server's IProfileClockManager (the native server is not shipped).
 */
package com.ti.debug.engine;

public interface IProfileClockManager {
	void enableClock(boolean enable);
	boolean getClockEnabled();
	String[] getClockEvents();
	int getCurrentClockEvent();
	boolean getIsClockAutoReset();
	int getNumClockEvents();
	long readClockCount();
	void resetClock();
	void setCurrentClockEvent(int event);
	void setIsClockAutoReset(boolean autoReset);
}
