/*
 * Stand-in for the debug server's IOSAwareManager (the native server is not shipped).
 */
package com.ti.debug.engine;

import com.ti.debug.engine.events.types.IBooleanEvent;

public interface IOSAwareManager {
	boolean allowUserToModify();
	void disableTaskLevelDebug();
	void enableTaskLevelDebug(String osName);
	String getOSName();
	boolean isTaskLevelDebugEnabled();
	IBooleanEvent onOSAwareDebugEnabled();
	IBooleanEvent onOSAwareDebugEnabledFailed();
}
