package com.ti.uia.globaltimebase.timeline;

import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

/**
 * A list of synchronization point events
 */
public class SyncPointEventList implements Iterable<SyncPointEvent>
{
    //--------------------------------------------------------------------------------
    // Methods
    //--------------------------------------------------------------------------------
    
    // Constructor
    public SyncPointEventList()
    {
        super();
        eventList = new Vector<SyncPointEvent>();
    }
    
    /**
     * Finds the SyncPointEvent with the specified sequence number
     */
    public SyncPointEvent find(long sequenceNumber)
    {
        SyncPointEvent event = null;
        
        for (SyncPointEvent e : eventList) 
        {
            if (e.getSequenceNumber() == sequenceNumber)
            {
                event = e;
                break;
            }
        }       
        
        return event;
    }
    
    /**
     * Returns the SyncPointEvent at the specified index of the list
     */
    public SyncPointEvent get(int eventIndex)
    {
        // Check index validity
        if (eventIndex > eventList.size())
        {
            throw new ArrayIndexOutOfBoundsException();
        }
        
        return eventList.get(eventIndex);
    }
    
    /**
     * Returns the number of SyncPointEvent elements contained in the list
     */
    public int size()
    {
        return eventList.size();
    }
    
    /**
     * Adds a SyncPointEvent to the end of the list
     */
    public void add(SyncPointEvent event)
    {
         eventList.add(event);
    }
    
    /**
     * Removes a SyncPointEvent from the list
     */
    public void remove(SyncPointEvent event)
    {   
        // Remove the event from the list
        eventList.remove(event);
    }
    
    /**
     * Clears all SyncPointEvent elements contained in the list
     */
    public void clear()
    {
        eventList.clear();
    }
    
    /**
     * Sorts the SyncPointEvent elements in the list in chronological order
     */
    public void sort()
    {
        // Sort the container by date/time
        if (eventList.size() > 0)
        {
            // Uses compareTo, so the order is by local ticks, then sequence number, then global
            // ticks. The sort is stable, so fully equal events keep their insertion order.
            Collections.sort(eventList);
        }
    }
    
    private Vector<SyncPointEvent> eventList;

    /**
     * Resets the event index of the SyncPointEventList.
     * This allows the next() method to be called repeatedly to yield the first and each subsequent
     * SyncPointEvent in the list.
     */
    public void reset()
    {
        this.currentIndex = -1;
    }
    private int currentIndex = -1;
    
    /**
     * Returns the current SyncPointEvent object in the SyncPointEventList object's 
     * vector of SyncPointEvent objects
     * @return SyncPointEvent: the current SyncPointEvent object in the SyncPointEventList vector.
     */
    public SyncPointEvent getCurrent()
    {
        SyncPointEvent result = null;
        // After reset the index is -1, which Vector.get rejects with an exception rather than the
        // method returning null.
        if (this.eventList.size() > this.currentIndex)
        {
            result = this.eventList.get(this.currentIndex);
        }
        return result;
    }
    
    /**
     * Determines if the SyncPointEventList object's vector of SyncPointEvent objects contains
     * any entries beyond the current index
     * @return true if there are more entries beyond the current index
     */
    public boolean hasNext()
    {
        boolean result = false;    
        if (this.currentIndex + 1 < this.eventList.size())
        {
            result = true;
        }
        return result;
    }
    
    /**
     * Returns the next SyncPointEvent object contained within the SyncPointEventList 
     * object's vector of SyncPointEvent objects.
     * 
     *  If this is the first call to next since a reset was performed, the method returned the first
     *  SyncPointEvent. Each successive call will return the next SyncPointEvent object until
     *  hasNext() returns false.
     */
    public SyncPointEvent next()
    {
        SyncPointEvent result = null;  
        if (this.hasNext())
        {
            this.currentIndex++;
            result = this.getCurrent();
        }
        return result;
    }
    
    /**
     * Returns an iterator over the SyncPointEvent objects contained within the SyncPointEventList
     * object.  This allows the SyncPointEventList to be used within a for each loop.
     * 
     * Calling this method will also reset the current index.
     * @return Iterator: an iterator over the SyncPointEvent objects
     */
    public Iterator<SyncPointEvent> iterator() 
    {
        this.reset();
        // The Vector's own iterator is independent of currentIndex; only the reset affects next().
        return eventList.iterator();
    }
    
    /**
     * Removes the current SyncPointEvent object from the SyncPointEventList object's vector of 
     * SyncPointEvent objects  
     */
    public void remove()
    {
        if ((this.currentIndex < 0) ||
            (this.currentIndex >= this.eventList.size()))
        {   
            throw new ArrayIndexOutOfBoundsException();
        }
        
        // Removal is by index here, unlike ClockTimeline, so the exact current entry is removed.
        this.eventList.remove(this.currentIndex);
        
        // The index moves back by one, so the next call to next() returns the entry after the
        // removed one.
        this.currentIndex--;
    }
}
