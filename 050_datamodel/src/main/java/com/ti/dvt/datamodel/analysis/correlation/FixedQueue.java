package com.ti.dvt.datamodel.analysis.correlation;

import java.util.LinkedList;

/**
 * This queue inserts at the tail and removes from the head like a normal queue
 * but once the queue limit is reached it either drops the oldest entry or
 * rejects the new one. The size of the queue is set in the constructor and is
 * fixed.<br><br>
 *
 * Common uses are
 *     (1) To throw out old data and keep the new data,
 *     (2) To keep old data as long as possible as the buffered data is processed.
 *
 */
public class FixedQueue extends CopyQueue {
	private LinkedList<Record> linkedList = new LinkedList<Record>();
	private int maxSize = 0;
	private boolean keepNew = true;

	/**
	 * Constructor for FixedQueue objects. The queue will hold at most size elements.
	 * The queue can be configured to throw out old objects (keepNew == true) in
	 * favor of new objects or the queue can be configured to keep the old objects and
	 * reject the new ones (keepNew == false).
	 *
	 * @param size      Size of the queue
	 * @param keepNew   Keep the newest objects and throw out old ones when true
	 */
	public FixedQueue(int size, boolean keepNew) {
		// A negative size becomes 0, and with 0 the queue is always full.
		if (size < 0) {
			size = 0;
		}
		maxSize = size;
		this.keepNew = keepNew;
		// The parent queue is backed by this list, so get can index the same storage that offer
		// and poll use.
		queue = linkedList;
	}

	/**
	 * Return true if queue is full.
	 *
	 * @return True if queue is full
	 */
	private boolean isFull() {
		if (queue.size() >= maxSize) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Add Record o to the tail end of the queue. If the queue is full maybe or may not
	 * add the Record o.
	 *
	 * @param o     Record to queue
	 * @return true if o is added and false if o is not added
	 */
	@Override
	public boolean offer(Record o) {
		// With maxSize 0 and keepNew set, poll on the empty queue returns null and the record is
		// still added, so the size can reach 1.
		if (isFull()) {
			if(!keepNew) {
				// queue is full, reject new object i.e. don't insert it
				return false;
			}

			// make room for the new object to be inserted
            super.poll();	// toss old object
		}
		// Now we know queue isn't full
		super.offer(o);	// Insert new object
        // Returns true even if the parent offer rejected the record, for example a null one.
        return true;
	}

    /**
     * Return an element from the queue without removeing it.
     *
     * @param index Index i of an element to return from the list.
     *              Index 0 is the head.
     * @return Element of the queue at the requested index
     */
    @Override
    public Record get(int index) {
        // Throws IndexOutOfBoundsException for an index outside 0 to size-1.
        return linkedList.get(index);
    }

}
