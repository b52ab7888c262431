package com.ti.ccstudio.debug.memoryserver.memoryinfoitems;

import com.ti.debug.engine.IDspMemory;
import com.ti.debug.engine.IDspValue;

/**
 * The memory a request read, seen item by item: at the address of a memory item it gives the
 * item's value (as wide as the request's value type); everything else is the debug engine's
 * memory object, addressable unit by unit.
 */
public class DspMemoryOfItems implements IDspMemory {

	private final IDspMemory memory;
	private final IMemoryItem[] items;

	public DspMemoryOfItems(IDspMemory memory, IMemoryItem[] items) {
		this.memory = memory;
		this.items = items;
	}

	/**
	 * An item's value wins at its address. Addresses with no item fall through to the engine's
	 * memory. With two items at one address, the first in the array wins.
	 */
	public long getMemByAddr(IDspValue address) {
		// Items are matched by the full 64-bit address, with no page and no range: only an item's
		// own start address is overridden.
		long at = address.toLongLong();
		for (IMemoryItem item : items) {
			if (item.getAddress() == at) {
				return item.getValue();
			}
		}
		return memory.getMemByAddr(address);
	}

	/**
	 * These members pass straight to the engine's memory and never see the items.
	 */
	public int getDspValue(IDspValue value, int index) {
		return memory.getDspValue(value, index);
	}

	public String getErrorString(int index, boolean verbose) {
		return memory.getErrorString(index, verbose);
	}

	public int getLength() {
		return memory.getLength();
	}

	public int[] getValues(IDspValue address, int count, long[][] values) {
		return memory.getValues(address, count, values);
	}

	public boolean isDisposed() {
		return memory.isDisposed();
	}

	public void setDspValue(IDspValue value, int index) {
		memory.setDspValue(value, index);
	}
}
