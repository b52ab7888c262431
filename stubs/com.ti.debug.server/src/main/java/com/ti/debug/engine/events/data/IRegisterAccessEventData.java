/*
 * Stand-in for the debug server's IRegisterAccessEventData (the native server is not shipped).
 */
package com.ti.debug.engine.events.data;

import com.ti.debug.engine.IDspRegister;

public interface IRegisterAccessEventData {
	IDspRegister getRegister();
	boolean wasRequestAborted();
}
