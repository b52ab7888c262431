/*
 * Stand-in for the debug server's IRegisterAccess (the native server is not shipped).
 */
package com.ti.debug.engine;

import com.ti.debug.engine.events.types.IObjectEventListener;

public interface IRegisterAccess {
	void requestRegisterRead(IDspRegister register, IObjectEventListener<?> listener);
}
