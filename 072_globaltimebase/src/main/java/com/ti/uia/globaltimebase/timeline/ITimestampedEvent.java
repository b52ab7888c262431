package com.ti.uia.globaltimebase.timeline;

/**
 * An interface to an object that defines a local timestamp assigned when the object's event occurred.
 *
 */
public interface ITimestampedEvent extends Comparable<ITimestampedEvent> 
{
    /**
     * Returns the user tag object assigned to the event 
     */
    public Object getTag(); 
    /**
     * The tag is user data that callers attach; it plays no part in ordering.
     */
    public void setTag(Object value);
    
    /**
     * Returns the event's sequence number 
     * 
     * @return The timestamped event object's sequence number
     */
    public long getSequenceNumber();
    
    /**
     * Returns the event's local tick count timestamp
     * 
     * @return The timestamped event object's local time stamp value
     */
    public long getLocalTickCount();
}
