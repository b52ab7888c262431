package com.ti.ccstudio.debug.memoryserver.maps;

import java.util.ArrayList;

/**
 * The blocks of target memory a view of the memory server holds, newest first.
 */
public class AdrsMap {

	private final ArrayList<AdrsRegion> regions = new ArrayList<AdrsRegion>();

	public synchronized void add(AdrsRegion region) {
		// Inserting at the front lets a lookup find the newest block first where blocks overlap.
		regions.add(0, region);
	}

	public synchronized void clear() {
		regions.clear();
	}

	/**
	 * @return the newest block holding the address, or null
	 */
	public synchronized AdrsRegion findAdrsRegionContainingAdrs(long adrs) {
		for (AdrsRegion r : regions) {
			// A block whose memory object is null or disposed is skipped, so an older block may
			// answer instead.
			if (r.containsAdrs(adrs) && r.getDspMemoryObj() != null && !r.getDspMemoryObj().isDisposed()) {
				return r;
			}
		}
		return null;
	}
}
