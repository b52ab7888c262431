package com.ti.uia.globaltimebase.timeline;

/**
 * The ClockSettings class describes the time line's clock settings in effect between a set of 
 * two synchronization point events.
 *
 */
public class ClockSettings 
{
    //--------------------------------------------------------------------------------
    // Methods
    //--------------------------------------------------------------------------------
    
    /**
     * Constructor
     * 
     * @param owner: The parent ClockTimeline object
     * @param clockFormat: The clock format
     * @param ticksPerSecond: The number of clock ticks per second
     * @param cyclesPerTick: The number of clock cycles per tick
     * @param isGlobalClock: Whether these settings belong to the global clock
     */
    public ClockSettings(ClockTimeline owner, 
                         EnumClockFormat clockFormat,
                         double ticksPerSecond,
                         long cyclesPerTick,
                         boolean isGlobalClock)
    {
        this.owner = owner;
        this.clockFormat = clockFormat;
        this.ticksPerSecond = ticksPerSecond;
        this.cyclesPerTick = cyclesPerTick;
        // Cycles per second is derived once here; later calls to setTicksPerSecond or
        // setCyclesPerTick leave it unchanged. Example: 1000.0 ticks per second with 4 cycles per
        // tick gives 4000.0.
        this.cyclesPerSecond = ticksPerSecond * cyclesPerTick;
        this.isGlobalClock = isGlobalClock;
        // Explicit assignments repeat the field initializers, so the starting values of precision,
        // reset, suspend and scaling do not depend on declaration order.
        this.precisionInCycles = 1;
        this.wasReset = false;
        this.wasSuspended = false;
        this.frequencyScalingFactor = 1.0;
        
        // A global clock starts with a sequence-1 event at local and global tick 0, which also
        // becomes its last event. Owner is still null at this point, so no start time is computed
        // by this call.
        if (isGlobalClock)
        {
            setFirstSyncPointEvent(new SyncPointEvent(1, 0, 0, null));
        }
    }
    
    /**
     * The clock settings object's parent ClockTimeline object
     */
    public ClockTimeline owner = null;
    
    /**
     * The clock settings object's clock format
     */
    public EnumClockFormat getClockFormat() 
    {
        return clockFormat;
    }
    public void setClockFormat(EnumClockFormat value) 
    {
        clockFormat = value;
    }
    private EnumClockFormat clockFormat = EnumClockFormat.TICKS;
    
    /**
     * The clock settings object's clock frequency of cycles per second
     */
    public double getCyclesPerSecond() 
    {
        return cyclesPerSecond;
    }
    public void setCyclesPerSecond(double value) 
    {
        this.cyclesPerSecond = value;
        // Ticks per second is seeded from the cycle rate only while it is still zero; a nonzero
        // value is kept.
        if (this.ticksPerSecond == 0.0)
        {
            this.ticksPerSecond = value;
        }
    }
    private double cyclesPerSecond = 0.0;
    
    /**
     * The clock settings object's clock frequency of ticks per second
     */
    public double getTicksPerSecond() 
    {
        return ticksPerSecond;
    }
    public void setTicksPerSecond(double value) 
    {
        this.ticksPerSecond = value;
    }
    private double ticksPerSecond = 0.0;
    
    private SyncPointEvent firstEvent;
    
    /**
     * The clock settings object's start offset in ticks
     */
    public long getStartOffsetInTicks() 
    {
        long result = 0L;
        
        // With no first event, the start offset is 0.
        if (firstEvent != null)
        {
            // A global clock measures its offset on the global tick count of its first event, and
            // a local clock on the local one.
            if (isGlobalClock)
            {
                result = firstEvent.getGlobalTickCount();
            }
            else
            {
                result = firstEvent.getLocalTickCount();
            }
        }
        
        return result;
    }
    
    /**
     * The clock settings object's start SyncPointEvent 
     */
    public SyncPointEvent getFirstSyncPointEvent() 
    {
        return firstEvent;
    }
    public void setFirstSyncPointEvent(SyncPointEvent value) 
    {
        this.firstEvent = value;
        
        // Until a last SyncPointEvent is set, it is the same as the first SyncPointEvent
        if (lastEvent == null)
        {
            lastEvent = value;
        }
        
        // Start time is recomputed only once this element belongs to a ClockTimeline, because the
        // computation needs the preceding element in that timeline.
        if (owner != null)
        {
            owner.updateClockSettingStartTime(this);
        }
    }
    
    /**
     * The clock settings object's start SyncPointEvent in seconds
     */
    public double getFirstSyncPointTimeInSeconds() 
    {
        return firstSyncPointTimeInSeconds;
    }
    public void setFirstSyncPointTimeInSeconds(double value) 
    {
        this.firstSyncPointTimeInSeconds = value;
    }
    private double firstSyncPointTimeInSeconds = 0.0;
    
    private SyncPointEvent lastEvent;
    
    /**
     * The clock settings object's last SyncPointEvent
     */
    public SyncPointEvent getLastSyncPointEvent() 
    {
        return lastEvent;
    }
    public void setLastSyncPointEvent(SyncPointEvent value) 
    {
        // The first event is kept, so deltaTicks spans the interval. An element without a first
        // event (a local timeline's initial one) takes this event as its first too.
        if (firstEvent == null)
        {
            setFirstSyncPointEvent(value);
        }
        this.lastEvent = value;
        
        // The end time in seconds changes only while an owner is set; otherwise it keeps its old
        // value.
        if (owner != null)
        {
            long deltaTicks;
            
            // Update the end SyncPointEvent
            if ((firstEvent != null))
            {
                // Calculate the end time of this clock setting in seconds
                deltaTicks = value.getLocalTickCount() - firstEvent.getLocalTickCount();
                this.lastSyncPointTimeInSeconds = firstSyncPointTimeInSeconds + (deltaTicks / ticksPerSecond);
            }
        }
    }
    
    /**
     * The clock settings object's last SyncPointEvent in seconds
     */
    public double getLastSyncPointTimeInSeconds() 
    {
        return lastSyncPointTimeInSeconds;
    }
    public void setLastSyncPointTimeInSeconds(double value) 
    {
        this.lastSyncPointTimeInSeconds = value;
    }
    private double lastSyncPointTimeInSeconds = 0.0;
    
    /**
     * Returns the elapsed time from the starting SyncPointEvent in seconds
     */
    public double getElapsedLocalTimeFromFirstSyncPoint(long localTickCount)
    {
        double result = 0.0;
        
        // Throws NullPointerException when no first event is set. Elapsed time is the tick delta
        // divided by ticksPerSecond; example: 500 ticks at 1000.0 gives 0.5.
        long deltaTicks = localTickCount - firstEvent.getLocalTickCount();
        result = deltaTicks / ticksPerSecond;
        
        return result;
    }
    
    /**
     * Returns the elapsed global time from the starting SyncPointEvent in seconds
     */
    public double getElapsedGlobalTimeFromFirstSyncPoint(long globalTickCount)
    {
        double result = 0.0;
        
        // The tick delta is measured in global ticks. It is scaled by the rate of the correlated
        // timeline's element that covers this timestamp, not by this element's own rate.
        long deltaTicks = globalTickCount - firstEvent.getGlobalTickCount();
        
        ClockSettings globalClkSettings;
        // Requires owner, the owner's Timeline and its correlated timeline to be set; a null
        // anywhere in the chain throws.
        globalClkSettings = owner.owner.getCorrelatedTimeline().getClockSettingsList().getClockSettingsFromGlobalTimestamp(globalTickCount);
        result = deltaTicks / globalClkSettings.ticksPerSecond;
        
        return result;
    }
    
    /**
     * The clock settings object's cycles per tick 
     */
    public long getCyclesPerTick() 
    {
        return cyclesPerTick;
    }
    public void setCyclesPerTick(long value) 
    {
        cyclesPerTick = value;
    }
    private long cyclesPerTick = 0L;
    
    /**
     * The clock settings object's precision in number of cycles 
     */
    public long getPrecisionInCycles() 
    {
        return precisionInCycles;
    }
    public void setPrecisionInCycles(long value) 
    {
        precisionInCycles = value;
    }
    private long precisionInCycles = 1L;
    
    /**
     * Specifies whether the clock was reset prior to being used within this clock setting
     */
    public boolean wasReset()
    {
        return wasReset;
    }
    public void setWasReset(boolean value)
    {
        wasReset = value;
    }
    private boolean wasReset = false;
    
    /**
     * Specifies whether the clock was suspended prior to being used within this clock setting
     */
    public boolean wasSuspended()
    {
        return wasSuspended;
    }
    public void setWasSuspended(boolean value)
    {
        wasSuspended = value;
    }
    private boolean wasSuspended = false;
    
    /**
     * The clock's frequency scaling factor within this clock setting
     */
    public double frequencyScalingFactor()
    {
        return frequencyScalingFactor;
    }
    public void setFrequencyScalingFactor(double value)
    {
        this.frequencyScalingFactor = value;
    }
    private double frequencyScalingFactor = 1.0;
   
    private boolean isGlobalClock;
    
}
