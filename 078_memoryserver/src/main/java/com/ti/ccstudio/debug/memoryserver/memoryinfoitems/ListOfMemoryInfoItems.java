package com.ti.ccstudio.debug.memoryserver.memoryinfoitems;

import java.util.ArrayList;

/**
 * The memory items of one request, in address order.
 */
public class ListOfMemoryInfoItems extends ArrayList<IMemoryItem> {

	private static final long serialVersionUID = 1L;

	private transient Object dspMemoryObj;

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
