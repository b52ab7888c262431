/*
 * Stand-in for the debug server's IProfStreamableDatatypeEventData (the native server is not shipped).
 */
package com.ti.debug.engine.events.data;

public interface IProfStreamableDatatypeEventData {
	int getNewStatus();
}
