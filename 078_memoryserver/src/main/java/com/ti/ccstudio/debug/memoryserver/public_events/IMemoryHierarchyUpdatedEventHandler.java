package com.ti.ccstudio.debug.memoryserver.public_events;

import java.util.EventListener;
import java.util.EventObject;

/**
 * A client told when the memory server has (re)built the target's memory hierarchy.
 */
public interface IMemoryHierarchyUpdatedEventHandler extends EventListener {

	/**
	 * Carries no details of the change, so a client reads again whatever it shows of the
	 * hierarchy.
	 */
	void onMemoryHierarchyUpdatedEventHandler(EventObject sender);
}
