package com.ti.ccstudio.debug.memoryserver.maps;

import java.util.ArrayList;

/**
 * The caches of one view of a memory page; element 0 is the view's own cache of target memory.
 */
public class MemoryViewList {

	private final ArrayList<AdrsMap> caches = new ArrayList<AdrsMap>();

	public MemoryViewList() {
		// Element 0 exists from construction, so getCache(0) never fails; clear empties the caches
		// but keeps them.
		caches.add(new AdrsMap());
	}

	public AdrsMap getCache(int index) {
		return caches.get(index);
	}

	public void clear() {
		for (AdrsMap map : caches) {
			map.clear();
		}
	}
}
