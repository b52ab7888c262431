/*
 * Stand-in for the debug server's IRegisteredView (the native server is not shipped).
 */
package com.ti.debug.engine;

import com.ti.debug.engine.events.types.IObjectEvent;
import com.ti.debug.engine.framework.IDisposable;

public interface IRegisteredView extends IDisposable {
	IObjectEvent onRefreshWithReason();
}
