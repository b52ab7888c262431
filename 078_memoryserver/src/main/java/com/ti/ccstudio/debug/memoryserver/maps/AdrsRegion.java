package com.ti.ccstudio.debug.memoryserver.maps;

import com.ti.debug.engine.IDspMemory;

/**
 * A block of target memory the server has read: its first address, its length in MAUs and the
 * debug engine's memory object holding the values.
 */
public class AdrsRegion {

	private final long startAdrs;
	private final long lengthInMAUs;
	private final IDspMemory dspMemoryObj;

	public AdrsRegion(long startAdrs, long lengthInMAUs, IDspMemory dspMemoryObj) {
		this.startAdrs = startAdrs;
		this.lengthInMAUs = lengthInMAUs;
		this.dspMemoryObj = dspMemoryObj;
	}

	public long getStartAdrs() {
		return startAdrs;
	}

	public long getEndAdrs() {
		// The end is inclusive: a block at 0x100 of 16 MAUs ends at 0x10F. A length of 0 puts the
		// end below the start, so that block contains no address.
		return startAdrs + lengthInMAUs - 1;
	}

	public boolean containsAdrs(long adrs) {
		return adrs >= startAdrs && adrs <= getEndAdrs();
	}

	public IDspMemory getDspMemoryObj() {
		return dspMemoryObj;
	}
}
