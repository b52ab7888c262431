package com.ti.ccstudio.debug.memoryserver.eventhandlers;

/**
 * The base of the arguments an event carries.
 */
public class EventArgs {

	/** Arguments of an event that carries none. */
	public static final EventArgs Empty = new EventArgs();
}
