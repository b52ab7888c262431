package com.ti.ccstudio.debug.mptv.eventhandlers;

import com.ti.ccstudio.debug.memoryserver.eventhandlers.RegisterUpdateArgs;

import java.util.EventListener;
import java.util.EventObject;

/**
 * The event handler interface called by the register control handler to update the status bar when a register value in a register list has a change value.
 */
public interface IMptvRegisterUpdateEventHandler extends EventListener
{
	/**
	 * Event handler signature method for the callback to the client when a register value
	 * has changed. This does not create a logical relationship between this class and
	 * the status bar because register item names given do not have to be only those
	 * displayed on the status bar
	 * @param sourceObj Source EventObj that called this event
	 * @param args RegisterUpdateArgs that indicate the register name and value
	 */
	public abstract void handleRegisterUpdateEvent(EventObject sourceObj, RegisterUpdateArgs args);
}
