/*
 * Part of the stand-in for the debug server (the native server is not shipped): the profile
 * clock of a simulated CPU. It has one event, the CPU's cycles, one a simulated instruction; it
 * is disabled until enabled, and counts the instructions stepped since it was enabled or reset.
 * The auto-reset option is kept for the callers that set and read it.
 */
package com.ti.debug.engine.simulator;

import com.ti.debug.engine.IProfileClockManager;

final class SimProfileClock implements IProfileClockManager {

	private static final String[] EVENTS = { "CPU cycles" };

	private final SimTarget target;
	private boolean enabled;
	private boolean autoReset;
	private int event;
	/** The CPU's step count at the last reset. */
	private long base;

	SimProfileClock(SimTarget target) {
		this.target = target;
	}

	public synchronized void enableClock(boolean enable) {
		if (enable && !enabled) {
			base = target.steps;
		}
		enabled = enable;
	}

	public synchronized boolean getClockEnabled() {
		return enabled;
	}

	public String[] getClockEvents() {
		return EVENTS.clone();
	}

	public synchronized int getCurrentClockEvent() {
		return event;
	}

	public synchronized boolean getIsClockAutoReset() {
		return autoReset;
	}

	public int getNumClockEvents() {
		return EVENTS.length;
	}

	public synchronized long readClockCount() {
		return enabled ? target.steps - base : 0;
	}

	public synchronized void resetClock() {
		base = target.steps;
	}

	public synchronized void setCurrentClockEvent(int event) {
		this.event = event;
	}

	public synchronized void setIsClockAutoReset(boolean autoReset) {
		this.autoReset = autoReset;
	}
}
