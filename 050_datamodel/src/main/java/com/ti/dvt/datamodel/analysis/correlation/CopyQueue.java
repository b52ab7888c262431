package com.ti.dvt.datamodel.analysis.correlation;

import java.util.ArrayList;

/**
 * This specialized queue stores copies of the offered Records and keeps track
 * of Records released by the queue from calls to poll so they can be reused
 * by the next call to offer.
 */
public class CopyQueue extends NamedQueue {
    ArrayList<Record> recycleBin = new ArrayList<Record>();

    /**
     * This routine let's the consumer of this object recycle the record.
     *
     * @param enable  Enable recycling when true. Disable when false.
     */
	public void recycle(boolean enable) {
                // Enabling recycling always starts with an empty bin; disabling drops the bin so
                // poll stops collecting records.
                if (enable) {
                    if (recycleBin == null) {
                        recycleBin = new ArrayList<Record>();
                    }
                    recycleBin.clear();
                } else {
                    if (recycleBin != null) {
                        recycleBin.clear();
                        recycleBin = null;
                    }
                }
	}

    /**
     * Clears the queue.
     */
    @Override
    public void clear() {
        super.clear();
        if (recycleBin != null) {
            recycleBin.clear();
        }
    }

    /**
     * Add Record o to queue.
     *
     * @param o     Record to queue
     * @return true if element was added or false if element could not be added.
     */
    @Override
    public boolean offer(Record o) {
        if (o == null) {
            return false;
        }

        Record newObj;
        if (recycleBin == null) {
            // Records are always copied and never stored directly, so the caller can reuse its own
            // record after offering it.
            newObj = o.clone();
        }
        else if(recycleBin.isEmpty()) {
            newObj = o.clone();
        }
        else {
            // A record taken from the bin is overwritten by copy, so a record returned by an
            // earlier poll must no longer be in use.
            newObj = recycleBin.remove(0);
            newObj.copy(o);
        }
        return super.offer(newObj);
    }


    /**
     * Get the oldest element from the queue.
     *
     * @return oldest element from the queue or null if the queue is empty.
     */
    @Override
    public Record poll() {
        Record returnObj = super.poll();
        if (returnObj != null && recycleBin != null) {
            // The polled record is returned to the caller and also placed in the bin, so a later
            // offer may overwrite its contents.
            recycleBin.add(returnObj);
        }
        return returnObj;
    }
}
