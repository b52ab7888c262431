package com.ti.ccstudio.debug.mptv.eventhandlers;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Event handler signature for handling Halt Events
 */
public interface IMptvHaltEventHandler extends EventListener
{
	/**
	 * Event handler signature for handling Halt Events
	 * @param sourceObj Source EventObj
	 * @param args MptvHaltEventArgs that has information about this halt event
	 */
	public abstract void handleHaltEvent(EventObject sourceObj, MptvHaltEventArgs args);
}
