package com.ti.ccstudio.debug.memoryserver.events.internal;

import java.util.EventListener;
import java.util.EventObject;

import com.ti.ccstudio.debug.memoryserver.public_events.RefreshRequiredEventArgs;

/**
 * Told by the memory server, before its clients, that what is held of target memory is stale
 * (the target halted, ran, was connected, ...); the arguments say why.
 */
public interface IMemoryRefreshRequiredEventHandler extends EventListener {

	/**
	 * The sender wraps the source the event was created with; args carry the reason for the
	 * refresh.
	 */
	void handleMemoryRefreshRequiredEvent(EventObject sender, RefreshRequiredEventArgs args);
}
