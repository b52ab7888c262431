package com.ti.ccstudio.debug.cacheview.ui;

import java.util.HashSet;
import java.util.Set;

/**
 * The secondary ids of the open cache views: a view registers its id when it opens and gives
 * it back when it closes.
 */
public final class CtrvViewIdRegistry {

	/**
	 * Guarded by the class lock of the synchronized methods. A duplicate register adds nothing, so
	 * one deregister removes the id.
	 */
	private static final Set<String> registeredIds = new HashSet<String>();

	private CtrvViewIdRegistry() {
	}

	public static synchronized void registerView(String secondaryId) {
		registeredIds.add(secondaryId);
	}

	public static synchronized void deregisterView(String secondaryId) {
		registeredIds.remove(secondaryId);
	}
}
