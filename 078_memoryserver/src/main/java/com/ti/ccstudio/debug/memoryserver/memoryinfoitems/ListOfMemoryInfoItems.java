package com.ti.ccstudio.debug.memoryserver.memoryinfoitems;

import java.util.ArrayList;

/**
 * The memory items of one request, in address order, or the items that tell about one address
 * (the value at each level of the memory hierarchy).
 */
public class ListOfMemoryInfoItems extends ArrayList<IMemoryItem> {

	private static final long serialVersionUID = 1L;

	/**
	 * Transient: the engine's memory object is not serialized, so a deserialized list holds null
	 * here.
	 */
	private transient Object dspMemoryObj;
	/**
	 * Unlike the memory object, the address is serialized with the items.
	 */
	private long adrs;

	/**
	 * @return the address the items tell about
	 */
	public long getAdrs() {
		return adrs;
	}

	public void setAdrs(long adrs) {
		this.adrs = adrs;
	}

	/**
	 * @return the debug engine's memory object the items were read into, or null
	 */
	public Object getDspMemoryObj() {
		return dspMemoryObj;
	}

	public void setDspMemoryObj(Object dspMemoryObj) {
		this.dspMemoryObj = dspMemoryObj;
	}
}
