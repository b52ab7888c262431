// Stand-in for CDT's ViewIDCounterManager: numbers the clones of each view, from 1 up.
package org.eclipse.cdt.debug.internal.ui.pinclone;

import java.util.HashMap;
import java.util.Map;

public class ViewIDCounterManager {

	private static final ViewIDCounterManager INSTANCE = new ViewIDCounterManager();

	private final Map<String, Integer> fCounters = new HashMap<String, Integer>();

	public static ViewIDCounterManager getInstance() {
		return INSTANCE;
	}

	/** The next clone number of the view. */
	public synchronized Integer getNextCounter(String viewId) {
		Integer next = fCounters.containsKey(viewId) ? fCounters.get(viewId) + 1 : 1;
		fCounters.put(viewId, next);
		return next;
	}
}
