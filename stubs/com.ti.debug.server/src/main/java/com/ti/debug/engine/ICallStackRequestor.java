/*
 * Stand-in for the debug server's ICallStackRequestor (the native server is not shipped).
 */
package com.ti.debug.engine;

import com.ti.debug.engine.events.data.ICallStackEventData;
import com.ti.debug.engine.events.types.IObjectEventListener;

public interface ICallStackRequestor {
	ICancelable requestCallStack(IObjectEventListener<ICallStackEventData> listener);

	void requestCallStack(int maxFrames, IObjectEventListener<ICallStackEventData> listener);
}
