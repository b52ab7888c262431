package com.ti.uia.globaltimebase.timeline;

/**
 * This class aggregates the time stamp data for a synchronization point event, recording the 
 * event's clock ticks in local and correlated time line reference time.
 * 
 * The user's Tag object can be any object representing the data that is to be stored with the 
 * timestamped event.  It is optional.
 */
public class SyncPointEvent implements ITimestampedEvent
{
    //--------------------------------------------------------------------------------
    // Methods
    //--------------------------------------------------------------------------------
    
    /**
     * Constructor
     * 
     * @param sequenceNumber: The synchronization point event's sequence number
     * @param localTime: The synchronization point event's local tick count
     * @param globalTime: The synchronization point event's global tick count
     * @param tag: The synchronization point event's user data
     */
    public SyncPointEvent(long sequenceNumber, long localTime, long globalTime, Object tag)
    {
        this.sequenceNumber = sequenceNumber;
        this.localTickCount = localTime;
        this.globalTickCount = globalTime;
        this.tag = tag;
    }
    
    /**
     * The SyncPointEvent object's tag
     */
    public Object getTag() 
    {
        return tag;
    }
    public void setTag(Object value) 
    {
        tag = value;
    }
    private Object tag = null;
    
    private long sequenceNumber;
    private long localTickCount;
    private long globalTickCount;
    
    /**
     * The sync point event's sequence number
     */
    public long getSequenceNumber() 
    { 
        return sequenceNumber; 
    }
    
    /**
     * The sync point event's system tick count
     */
    public long getLocalTickCount()
    {
        return localTickCount;
    }
    
    /**
     * The sync point event's global timestamp in global time
     */
    public long getGlobalTickCount() 
    {
        return globalTickCount;
    }
    
    /**
     * The timestamped event's local ClockSettings element
     */
    public ClockSettings getLocalClockSettings() 
    {
        return localClockSettings;
    }
    /**
     * Nothing in this class sets this field, so the getter returns null unless a caller assigns
     * it.
     */
    private ClockSettings localClockSettings = null;
    
  
    /**
     * Compares this timestamped event to another timestamped event based on the local timestamps.
     * If the local timestamps are equal, the events are compared by their sequence numbers.
     * If those are equal as well, the result of comparing the global timestamps is used when
     * the other event is also a SyncPointEvent.
     * 
     * @param e: The timestamped event object to which this timestamped is to be compared.
     * @return  1 if this timestamped event object occurred after the timestamped event
     *         -1 if this timestamped event object occurred before the timestamped event
     *          0 if this timestamped event object occurred at the same time as the timestamped event
     */
	public int compareTo(ITimestampedEvent e) 
	{
	    SyncPointEvent event = null;
		int retval = 0;
		
		// The global comparison is computed first, but the local-tick and sequence checks below
		// overwrite it whenever they differ. It decides the result only when local ticks and
		// sequence numbers are both equal.
		if (e instanceof SyncPointEvent)
		{
		    event = (SyncPointEvent) e;
		    if (this.getGlobalTickCount() > event.getGlobalTickCount())
		    {
		        retval = 1;
		    }
		    else if (this.getGlobalTickCount() < event.getGlobalTickCount())
		    {
		        retval = -1;
		    }
		}
		
		// Local tick count has the highest priority, then sequence number. Example: local 10, seq
		// 3 sorts after local 10, seq 2.
		if (this.getLocalTickCount() > e.getLocalTickCount())
        {
            retval = 1;
        }
        else if (this.getLocalTickCount() < e.getLocalTickCount())
        {
            retval = -1;
        }
        else if (this.getSequenceNumber() > e.getSequenceNumber())
        {
            retval = 1;
        }
        else if (this.getSequenceNumber() < e.getSequenceNumber())
        {
            retval = -1;
        }
		
		return retval;
	}
}
