package com.ti.dvt.datamodel.analysis.correlation;

import java.util.LinkedList;

/**
 * Linked list queueImpl. 
 * 
 *
 */
public class UnlimitedQueue extends CopyQueue{
	private LinkedList<Record> 	linkedList = new LinkedList<Record>();
	
	/**
	 * Hands the list to the base queue, so queue operations and get/remove by index work on the
	 * same data.
	 */
	public UnlimitedQueue() {
		queue = linkedList;
	}

	/** 
	 * @param  index within range [0, size-1]
	 */
	public Record get(int index){
		return linkedList.get(index);
	}
	
	/**
	 * Remove one element at specific location
	 * @param index
	 * @return the removed record
	 */
	public Record remove(int index) {
		// Shifts later items down one place; callers must not keep using old positions after this.
		return linkedList.remove(index);
	}
}
