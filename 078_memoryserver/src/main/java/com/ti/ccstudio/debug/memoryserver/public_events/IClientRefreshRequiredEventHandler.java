package com.ti.ccstudio.debug.memoryserver.public_events;

import java.util.EventListener;
import java.util.EventObject;

/**
 * A client told by the memory server that what it shows of the target must be read again.
 */
public interface IClientRefreshRequiredEventHandler extends EventListener {

	/**
	 * The args give the reason and, when only part of the memory changed, the address and MAU
	 * count to read again.
	 */
	void handleClientRefreshRequiredEvent(EventObject sender, RefreshRequiredEventArgs args);
}
