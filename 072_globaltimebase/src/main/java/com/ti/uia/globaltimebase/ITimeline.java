package com.ti.uia.globaltimebase;

import com.ti.uia.globaltimebase.session.Timebase;
import com.ti.uia.globaltimebase.timeline.ClockTimeline;
import com.ti.uia.globaltimebase.timeline.EnumClockFormat;
import com.ti.uia.globaltimebase.timeline.MinMaxTickCount;
import com.ti.uia.globaltimebase.timeline.MinMaxTime;
import com.ti.uia.globaltimebase.timeline.SyncPointEvent;
import com.ti.uia.globaltimebase.timeline.Timeline;

/**
 * The interface for a Timeline object.
 * <p>
 * <p>
 */
public interface ITimeline {
    /** Get the Timeline name */
    public String getName();
    
    /**
     * This method returns the parent Timebase
     * @return the Timebase associated with this Timeline.
     */
    public Timebase getTimebase();

    // Determine if the correlated time is available for the input time
    public boolean isCorrelatedTimeAvailable(final double time,
            final EnumTimeUnits units,
            final boolean isNative,
            final ITimeline correlatedTimeline);

    // Determine if the correlated time is available for the input time
    public boolean isCorrelatedTimeAvailable(final long tickCount,
            final EnumTickCountUnits units,
            final boolean isValidated,
            final ITimeline correlatedTimeline);


    // Sets the current time (NOW) for the time line.
    // If it's validated,
    // the timeline must support setting the time in those units with
    // measurement data.

    public void setNow(final double now,
            final EnumTimeUnits units,
            final boolean isValidated,
            final boolean notifyGlobalTime);

    /**
     * Tick-count counterpart of the time-based setNow; minMaxTickCount receives the bounds of the
     * result when the conversion is not exact.
     */
    public void setNow(final long tickCount,
            final EnumTickCountUnits tickCountUnits,
            final boolean isValidated,
            final boolean adjustNow,
            final MinMaxTickCount minMaxTickCount);

    public void setNowFromGlobalTickCount(final long tickCount,
            final boolean adjustNow);

    /**
     * Reads NOW in the given time units; minMaxTime receives the range the value may fall in.
     */
    public double getNowTime(
            final EnumTimeUnits timeUnits,
            final boolean      isValidated,
            final MinMaxTime   minMaxTime);

    public long getNowTickCount(
            final EnumTickCountUnits units,
            final boolean  isValidated,
            final MinMaxTickCount       minMaxTickCount);

    public long getZeroTickCount(final EnumTickCountUnits units,
            MinMaxTickCount minMaxTickCount);

    public double getZeroTime(final EnumTimeUnits timeUnits,
            MinMaxTime minMaxTime);

    public void setZero(final long zeroTickCount,
            final boolean isValidated);

    public void setZeroFromGlobalTickCount(final long tickCount,
            final boolean adjustZero);

    /**
     * Converts a tick count on this timeline to a time in timeUnits, filling minMaxTime with the
     * possible range.
     */
    public double getTime(
            final long            tickCount,
            final EnumTickCountUnits tickCountUnits,
            final boolean           tickIsValidated,
            final EnumTimeUnits     timeUnits,
            final MinMaxTime       minMaxTime);
    
    /**
     * Converts a local tick count to a time in the given units, offset from zero when asked.
     */
    public double getTime(final long localTickCount, final EnumTimeUnits units,
            final boolean isOffsetFromZero);

    /**
     * Inverse of getTime, from a time to a tick count in the requested units.
     */
    public long getTickCount(final double        time,
            final EnumTimeUnits timeUnits,
            final boolean timeIsValidated,
            final EnumTickCountUnits tickCountUnits,
            final MinMaxTickCount minMaxTickCount);

    /**
     * Maps a local tick count onto the global timeline; without sync points there is nothing to
     * correlate against, hence the exception.
     */
    public long
    getGlobalTickCount(final long tickCount)
            throws NoSyncPointDataException;

    public Timebase getMasterTimebase();

    /**
     * Difference of two tick counts, expressed in timeUnits for the given clock format.
     */
    public long getTimeDelta(final long tickCount1,
            final long tickCount2,
            final EnumClockFormat clockFormat,
            final EnumTimeUnits timeUnits);

    public void setTimebaseGlobalTimeline(final Timeline globalTimeline);


    // Get the correlated timeline, for transferring, coalescing, splitting
    public Timeline getCorrelatedTimeline();

    // Get the clock settings for transferring, splitting and coalescing
    public ClockTimeline getClockSettingsList();

    // Convert a global tick count to this timeline's local tick count
    public long getLocalTickCount(final long globalTickCount, final boolean convertUnvalidatedTime) throws NoSyncPointDataException;
    
    
    // Add a SyncPoint that has been prepared for transferral from
    // another instance of a GlobalTimebaseServer
    public void addSyncPointEvent(
            final SyncPointEvent syncPointEvent,
            final boolean useIscNow);


    // Add a SyncPoint that has been prepared for transferral from
    // another instance of a GlobalTimebaseServer
    public void addSyncPointEventWithClockInfo(
            final SyncPointEvent syncPointEvent,
            final double         clockFrequency,
            final long           clockTickOffset,
            final boolean        useIscNow);

    /**
     * Records a correlation pair between two time bases so later conversions can use it.
     */
    public void addSyncPointTime(final EnumTimeUnits   fromTimeUnits,
            final double          fromTime,
            final EnumTimeUnits   toTimeUnits,
            final double          toTime, boolean isNative, boolean timeSignificantlyChangedFlag);
    
    /** 
     * This will set a flag in batch mode to indicate that we do support post-process tick time conversion  */
    public void setIsTimeToTickCountConversionSupported(boolean supported);
    
    /** 
     * This will return a flag in batch mode to indicate that we do support post-process tick time conversion  
     * @return supported
     */
    public boolean isTimeToTickCountConversionSupported();
    
    
}
