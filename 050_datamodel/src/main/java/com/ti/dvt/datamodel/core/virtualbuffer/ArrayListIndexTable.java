/*
 * Keeps record positions in an in-memory list, with every access synchronized so that appends and
 * lookups from different threads do not interleave.
 */
package com.ti.dvt.datamodel.core.virtualbuffer;

import java.util.ArrayList;

/**
 * Index table held in memory.
 */
class ArrayListIndexTable implements IndexTable {

	private final ArrayList<Long> positions = new ArrayList<Long>();

	@Override
	public synchronized void add(long position) {
		positions.add(position);
	}

	@Override
	public synchronized long get(int iRecord) {
		return positions.get(iRecord);
	}

	@Override
	public synchronized int entries() {
		return positions.size();
	}

	@Override
	public synchronized void clear() {
		positions.clear();
	}

	@Override
	public void delete() {
		// With no file behind the list, releasing the storage is the same as emptying it.
		clear();
	}
}
