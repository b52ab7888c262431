/*
 * Stand-in for the debug server's data-stream settings (the native server is not shipped).
 */
package com.ti.debug.engine.datastream;

public class StreamConfiguration {

	private final boolean blockUntilAccessesAllowed;
	private final boolean continuous;
	private final short priority;

	public StreamConfiguration(boolean blockUntilAccessesAllowed, boolean continuous, short priority) {
		this.blockUntilAccessesAllowed = blockUntilAccessesAllowed;
		this.continuous = continuous;
		this.priority = priority;
	}
}
