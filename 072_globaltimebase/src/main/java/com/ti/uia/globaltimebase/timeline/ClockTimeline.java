package com.ti.uia.globaltimebase.timeline;

import com.ti.uia.globaltimebase.NoSyncPointDataException;

import java.util.Iterator;
import java.util.Vector;

/**
 * A timeline of clock setting elements describing the clock settings in effect bounded by a set of 
 * two synchronization point events.
 *
 */
public class ClockTimeline implements Iterable<ClockSettings> 
{
    //--------------------------------------------------------------------------------
    // Methods
    //--------------------------------------------------------------------------------
    
    /**
     * Constructor
     * @param owner: the owner Timeline object
     * @param clockSettings: the initial clock settings
     */
    public ClockTimeline(Timeline owner, ClockSettings clockSettings)
    {
        clockSettingsTimeline = new Vector<ClockSettings>();
        clockSettingsTimeline.add(clockSettings);
        // The first element is adopted without setFirstSyncPointEvent, so its start time is not
        // recomputed here.
        clockSettings.owner = this;
        // The timeline's cycles per tick is taken from the initial element once and is not updated
        // by later elements.
        cyclesPerTick = clockSettings.getCyclesPerTick();
        this.owner = owner;
    }
    
    /**
     * Returns the number of bits in the clock register
     */
    public int getNumBitsInClockRegister()
    {
        return numBitsInClockRegister;
    }
    public void setNumBitsInClockRegister(int value) 
    {
        numBitsInClockRegister = value;
    }
    /**
     * The defaults are a 63-bit register and a Long.MAX_VALUE range; neither is derived from the
     * other.
     */
    private int numBitsInClockRegister = 63;
    
    /**
     * Returns the maximum range of system time in clock ticks 
     */
    public long getMaxRange()
    {
        return maxRange;
    }

    /**
     * Sets the maximum range of system time in clock ticks 
     */
    public void setMaxRange(long value)
    {
        maxRange = value;
    }
    private long maxRange = Long.MAX_VALUE;
    
    /**
     * Specifies whether the clock can be stopped
     */
    public boolean canBeStopped()
    {
        return canBeStopped;
    }

    /**
     * Sets whether the clock can be stopped
     */
    public void setCanBeStopped(boolean value)
    {
        canBeStopped = value;
    }
    private boolean canBeStopped = false;
    
    /**
     * Specifies whether the clock can be reset
     */
    public boolean canBeReset()
    {
        return canBeReset;
    }

    /**
     * Sets whether the clock can be reset
     */
    public void setCanBeReset(boolean value)
    {
        canBeReset = value;
    }
    private boolean canBeReset = true;
    
    /**
     * Specifies whether the clock is capable of frequency scaling
     */
    public boolean canBeFrequencyScaled()
    {
        return canBeFrequencyScaled;
    }

    /**
     * Specifies whether the clock is capable of frequency scaling
     */
    public void setCanBeFrequencyScaled(boolean value)
    {
        canBeFrequencyScaled = value;
    }
    private boolean canBeFrequencyScaled = false;
    
    /**
     * Returns The number of clock cycles per clock tick
     */
    public long getCyclesPerTick()
    {
        return cyclesPerTick;
    }
    private long cyclesPerTick = 1L;
    
    /**
     * Returns the clock settings element at the specified index of the timeline
     */
    public ClockSettings get(int index)
    {
        // Check index validity
        if (index > clockSettingsTimeline.size())
        {
            throw new ArrayIndexOutOfBoundsException();
        }
        
        return clockSettingsTimeline.get(index);
    }
    
    /**
     * Returns the number of clock settings elements contained in the timeline
     */
    public int size()
    {
        return clockSettingsTimeline.size();
    }
    
    /**
     * Inserts a clock settings at a specified SyncPointEvent into the timeline
     */
    public void add(SyncPointEvent event, ClockSettings newClockSettings)
    {    
        SyncPointEvent lastEvent = null;
        ClockSettings clockSettings = null;
        
        // The previous element is only looked up when at least two are present; with just one,
        // lastEvent stays null.
        if (clockSettingsTimeline.size() > 1)
        {
            // Get the clock settings pertaining to the last event
            clockSettings = clockSettingsTimeline.get(clockSettingsTimeline.size() - 1);
            
            if (clockSettings != null)
            {
                // Get the last SyncPointEvent of the current clock settings element
                lastEvent = clockSettings.getLastSyncPointEvent();
            }
        }
        
        // Setting the first event before adding the element means updateClockSettingStartTime
        // cannot find it in the timeline yet. Its start time therefore falls back to its start
        // offset divided by its rate.
        newClockSettings.setFirstSyncPointEvent(event);
        clockSettingsTimeline.add(newClockSettings);
        
        // Compare this event with the last event stored; the result is not used
        if (lastEvent != null)
        {
            event.compareTo(lastEvent);
        }
    }
    
    /**
     * Inserts a clock settings at a specified local tick count
     */
    public void add(long localTickCount, ClockSettings newClockSettings)
    {
        SyncPointEvent lastEvent = null;
        ClockSettings clockSettings = null;
        long sequenceNumber = 0;
        
        if (clockSettingsTimeline.size() > 1)
        {
            // Get the clock settings pertaining to the last event
            clockSettings = clockSettingsTimeline.get(clockSettingsTimeline.size() - 1);
            
            if (clockSettings != null)
            {
                // Get the last SyncPointEvent of the current clock settings element
                lastEvent = clockSettings.getLastSyncPointEvent();
                // The sequence number follows the last element's last event. It stays 0 when the
                // timeline holds one element.
                sequenceNumber = lastEvent.getSequenceNumber() + 1;
            }
        }
        
        long correlatedTickCount = 0;
        // For a local timeline the global tick count is taken from the correlated timeline. If no
        // sync data exists yet, it stays 0.
        if (!owner.isGlobalTimeline())
        {
            // For local time lines, the fake event needs the correlated global timestamp
            try
            {
                correlatedTickCount = owner.getCorrelatedTimeline().getGlobalTickCount(localTickCount);
            }
            catch (NoSyncPointDataException e)
            {
                // If the local time line can not be correlated to the global time line at this point,
                // the correlated global timestamp stays zero.
            }
        }
        // The event is built here and has no tag.
        SyncPointEvent fakeEvent = new SyncPointEvent(sequenceNumber, localTickCount, 
                                                   correlatedTickCount, null);
        newClockSettings.setFirstSyncPointEvent(fakeEvent);
        
        clockSettingsTimeline.add(newClockSettings);
    }
    
    public void update(SyncPointEvent latestSyncPointEvent)
    {   
        ClockSettings clockSettings = null;
        
        // Only the last element is updated, and only when the timeline holds at least one
        // element.
        if (clockSettingsTimeline.size() > 0)
        {
            // Get the clock settings pertaining to the last event
            clockSettings = clockSettingsTimeline.get(clockSettingsTimeline.size() - 1);
            
            if (clockSettings != null)
            {
                // Set the last SyncPointEvent of the current clock settings element
                clockSettings.setLastSyncPointEvent(latestSyncPointEvent);
            }
        }
    }
    
    /**
     * Removes the specified clock settings element from the timeline
     */
    public void remove(ClockSettings clkSettings)
    {   
        // Remove the clock settings from the list
        clockSettingsTimeline.remove(clkSettings);
    }
    
    /**
     * Clears all clock settings elements contained in the timeline
     */
    public void clear()
    {
        clockSettingsTimeline.clear();
    }
    
    private Vector<ClockSettings> clockSettingsTimeline;
    
    /**
     * Resets the event index of the ClockSettings list.
     * This allows the next() method to be called repeatedly to yield the first and each subsequent
     * ClockSettings in the list.
     */
    public void reset()
    {
        this.currentIndex = -1;
    }
    private int currentIndex = -1;
    
    /**
     * Returns the current ClockSettings object in the ClockTimeline object's 
     * vector of ClockSettings objects
     * @return ClockSettings: the current ClockSettings object in the ClockTimeline vector.
     */
    public ClockSettings getCurrent()
    {
        ClockSettings result = null;
        // Returns null when the index is past the end, but an index of -1 (after reset) reaches
        // Vector.get and throws.
        if (this.clockSettingsTimeline.size() > this.currentIndex)
        {
            result = this.clockSettingsTimeline.get(this.currentIndex);
        }
        return result;
    }
    
    /**
     * Determines if the ClockTimeline object's vector of ClockSettings objects contains
     * any entries beyond the current index
     * @return true if there are more entries beyond the current index
     */
    public boolean hasNext()
    {
        boolean result = false;    
        if (this.currentIndex + 1 < this.clockSettingsTimeline.size())
        {
            result = true;
        }
        return result;
    }
    
    /**
     * Returns the next ClockSettings object contained within the ClockTimeline 
     * objects vector of ClockSettings objects.
     * 
     *  If this is the first call to next since a reset was performed, the method returned the first
     *  ClockSettings. Each successive call will return the next ClockSettings object until
     *  hasNext() returns false.
     */
    public ClockSettings next()
    {
        ClockSettings result = null;  
        if (this.hasNext())
        {
            this.currentIndex++;
            result = this.getCurrent();
        }
        return result;
    }
    
    /**
     * Returns an iterator over the ClockSettings objects contained within the ClockTimeline object.
     * This allows the ClockTimeline to be used within a for each loop.
     * 
     * Calling this method will also reset the current index.
     * @return Iterator: an iterator over the ClockSettings objects
     */
    public Iterator<ClockSettings> iterator() 
    {
        this.reset();
        // The returned iterator walks the Vector directly and does not move currentIndex; the
        // index is only reset.
        return clockSettingsTimeline.iterator();
    }
    
    /**
     * Removes the current ClockSetting object from the ClockTimeline object's vector of 
     * ClockSetting objects  
     */
    public void remove()
    {
        if ((this.currentIndex < 0) ||
            (this.currentIndex >= this.clockSettingsTimeline.size()))
        {   
            throw new ArrayIndexOutOfBoundsException();
        }
        
        ClockSettings clockSettings = this.clockSettingsTimeline.get(this.currentIndex);
        // Removal is by object, so the first equal entry goes. If the same element was added
        // twice, an earlier copy may be removed instead of the one at currentIndex.
        this.clockSettingsTimeline.remove(clockSettings);
        // The index steps back by one, so the next call to next() returns the element after the
        // removed one.
        this.currentIndex--;
    }
    
    /**
     * Finds the ClockSettings element whose start time most closely matches the
     * specified time stamp. 
     * 
     * @param localTimeInClicks: The time to search for in clicks. 
     * @return ClockSettings: The ClockSettings object whose starting event time most closely matches
     *         the time range specified in the timestamp. If the timeline contains any time
     *         gaps, the ClockSettings found may or may not contain the time specified 
     *         given in the timestamp.
     */
    public ClockSettings find(long localTimeInClicks)
    {   
        boolean found = false;
        int index = 0;
        ClockSettings clkSettings = null;
        SyncPointEvent event = null;
        
        // Throws if the timeline is empty. Elements are scanned in order, moving past every
        // element whose last event is at or before the requested tick.
        clkSettings = get(index++);
        
        // Find the time system containing the specified date time
        while (!found && (index < size()))
        {
            // Check if the specified date/time is contained within the current time system segment
            
            event = clkSettings.getLastSyncPointEvent();
            
            if ((event != null) && (event.getLocalTickCount() <= localTimeInClicks))
            {
                // If this is not the last time system in the list, move to the next one. This ensures that 
                // the search always returns the last system in the list if all other segments have
                // been searched and a match is not found
                if (size() > index)
                {
                    clkSettings = get(index++);
                }
            }
            else
            {
                found = true;
            }
        }
        
        // Return the found clock settings
        return clkSettings;
    }
    
    /**
     * Finds the ClockSettings element whose start time most closely matches the
     * specified time in seconds/fraction of seconds. 
     * 
     * @param localTimeInSeconds: The time to search for in seconds. 
     * @return ClockSettings: The ClockSettings object whose starting event time most closely matches
     *         the time range specified in the timestamp. If the timeline contains any time
     *         gaps, the ClockSettings found may or may not contain the time specified 
     *         given in the timestamp.
     */
    public ClockSettings find(double localTimeInSeconds)
    {   
        boolean found = false;
        int index = 0;
        ClockSettings clkSettings = null;
        ClockSettings nextClkSettings = null;
        double nextStartTime;
        
        // The search starts from the first element and stops when the next element starts after
        // the requested time. Otherwise the last element scanned is returned.
        clkSettings = get(index++);
        
        if (clkSettings != null)
        {
            nextStartTime = 0.0;
            
            // Find the time system containing the specified date time
            while (!found && (index < size()))
            {
                // This check can never be true because the loop condition already requires index <
                // size.
                if (size() == index)
                {
                    // This is the last ClockSettings element, so there is no need to check it's 
                    // range as it will be the default element
                    found = true;
                    continue;
                }
                
                // Check if the specified date/time is contained within the current time system segment
                nextClkSettings = get(index++);
                
                // Get the starting time of the next clock settings entry
                if (nextClkSettings != null)
                {
                    // If the next element is null, the previous start time is reused for the
                    // comparison.
                    nextStartTime = nextClkSettings.getFirstSyncPointTimeInSeconds();
                }
                
                if (nextStartTime > localTimeInSeconds)
                {
                    found = true;
                }
                else
                {
                    clkSettings = nextClkSettings;
                }
            }
        }
        
        // Return the found clock settings
        return clkSettings;
    }
    
    /**
     * Finds the ClockSettings element whose start time most closely matches the
     * specified global timestamp. 
     * If the timeline contains any time gaps, this should be used primarily to 
     * determine the ClockSettings value pertaining to a specified synchronization point at the time 
     * of the event.
     * 
     * @param globalTickCount: The global tick count to search for. 
     * @return The ClockSettings object whose starting event time most closely matches
     *         the time range specified in the timestamp. If the timeline contains any time
     *         gaps, the ClockSettings found may or may not contain the time specified 
     *         given in the timestamp.
     */
    public ClockSettings getClockSettingsFromGlobalTimestamp(long globalTickCount)
    {   
        boolean found = false;
        int index = 0;
        ClockSettings clkSettings = null;
        SyncPointEvent event = null;
        
        // Same scan as find(long), but compared against global tick counts.
        clkSettings = get(index++);
        
        // Find the time system containing the specified date time
        while (!found && (index < size()))
        {
            // Check if the specified date/time is contained within the current time system segment
            
            event = clkSettings.getLastSyncPointEvent();
            
            if ((event != null) && (event.getGlobalTickCount() <= globalTickCount))
            {
                // If this is not the last time system in the list, move to the next one. This ensures that 
                // the search always returns the last system in the list if all other segments have
                // been searched and a match is not found
                if (size() > index)
                {
                    clkSettings = get(index++);
                }
            }
            else
            {
                found = true;
            }
        }
        
        // Return the found clock settings
        return clkSettings;
    }
    
    /**
     * Sets the Clock Settings start time
     * 
     * @param updatedClkSettings: The clock settings element to update based on previous clock settings
     */
    public void updateClockSettingStartTime(ClockSettings updatedClkSettings)
    {
        double startTime = 0.0;
        long deltaTicks = 0;
        
        ClockSettings prevClkSettings = null;
        int index = 0;
        boolean found = false;
        
        // Get the previous clock settings entry
        while (!found && (index < size()))
        {
            if (get(index) != updatedClkSettings)
            {
                prevClkSettings = get(index++);
            }
            else
            {
                // At this point, prevClkSettings holds the entry preceding the updated one, if any
                found = true;
            }
        }
        if (found && (prevClkSettings != null))
        {
            // Example: if the previous element ended at local tick 1000 at 2.0 s and runs at 1000
            // ticks per second, a start at tick 1500 gives 2.0 + 500 / 1000 = 2.5 s.
            deltaTicks = updatedClkSettings.getFirstSyncPointEvent().getLocalTickCount() - 
                         prevClkSettings.getLastSyncPointEvent().getLocalTickCount(); 
            startTime = prevClkSettings.getLastSyncPointTimeInSeconds() + (deltaTicks / prevClkSettings.getTicksPerSecond());
        }
        else
        {
            // Used for the first element, or when the element is not in the timeline. Start time
            // is its start offset divided by its own rate.
            startTime = updatedClkSettings.getStartOffsetInTicks() / updatedClkSettings.getTicksPerSecond();
        }
        
        // Set the start time of the updated clock settings entry
        updatedClkSettings.setFirstSyncPointTimeInSeconds(startTime);
    }
    
    /**
     * The owner Timeline object
     */
    public Timeline owner;
}
