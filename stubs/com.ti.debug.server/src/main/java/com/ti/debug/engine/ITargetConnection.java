/*
 * Stand-in for the debug server's ITargetConnection (the native server is not shipped).
 */
package com.ti.debug.engine;

import com.ti.debug.engine.events.types.IBooleanEvent;
import com.ti.debug.engine.events.types.IBooleanEventListener;
import com.ti.debug.engine.events.types.ISimpleEvent;

public interface ITargetConnection {
	boolean disconnectCapable();
	ConnectionStatus getConnectionStatus2();
	boolean hasDebugStateToRestore();
	ISimpleEvent onConnected();
	ISimpleEvent onDisconnected();
	IBooleanEvent onDisconnecting();
	ISimpleEvent onRemoveDebugState();
	ISimpleEvent onRestoreDebugState();
	ISimpleEvent onWaitingToConnect();
	void restoreDebugState();
	void targetConnect(IBooleanEventListener listener);

	/** Connection state of a task. */
	enum ConnectionStatus {
		CONNECTED, DISCONNECTED, WAITING_TO_CONNECT, DISCONNECTING, CABLE_BREAK
	}
}
