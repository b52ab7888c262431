package com.ti.uia.globaltimebase.timeline;

import com.ti.uia.globaltimebase.EnumTickCountUnits;
import com.ti.uia.globaltimebase.EnumTimeUnits;
import com.ti.uia.globaltimebase.ITimeline;
import com.ti.uia.globaltimebase.NoSyncPointDataException;
import com.ti.uia.globaltimebase.session.Timebase;

import java.util.Iterator;

/**
 * Represents a timeline with its now and zero reference points, 
 * and contains clock information as well as synchronization point
 * data so that one or more timelines can be aligned and 
 * synchronized within a timebase. 
 * There is only one timeline in a Floating-Master Timebase.
 * 
 * There are two timelines in the case of a Unique-Reference or
 * Master-Slave Timebase - that is the Local Timeline and the
 * Global Timeline. 
 * 
 * Developers working at the application level will not usually
 * need to work directly with the methods of this class, as
 * the Timebase will supply these timelines automatically.
 * 
 */
public class Timeline implements ITimeline, Iterable<ClockSettings>
{
  // Maximum nesting of timebases followed when converting between timelines.
  private static final int MAXRECURSIONDEPTH = 5;

  // Data members
  private SyncPointEventList  syncPointEventList;
  private ClockTimeline       clockSettingsList = null;
  private Timeline            correlatedTimeline = null;
  private String              name;
  
  
  private Timebase            timebase;   // The Timebase that this timeline is associated with 
  private Timebase            masterTimebase = null; // The Timebase that owns the timeline this timeline is 
                                                    // synchronized with, if any.

  // Zero Offset value in tick counts.
  private MinMaxTickCount zeroOffsetTickCount = new MinMaxTickCount();

  // For reference only - Zero Offset value in Time - 
  // this is the end-to-end zero reference if isOffsetFromZeroReference is false,
  // or is the offset from the Global Reference as measured on this timeline
  // if isOffsetFromZeroReference is true.
  private MinMaxTime      zeroOffsetTime    = new MinMaxTime();

  
  // For start and stop - now offset in tickCounts relative to the master 
  // Timebase/Timeline. These values are not used in the conversion algorithms.
  private MinMaxTickCount nowMinMaxTickCount = new MinMaxTickCount();
  
  // For start and stop - now offset in time relative to the master 
  // Timebase/Timeline. These values are not used in the conversion calculations.
  private MinMaxTime      nowMinMaxTime      = new MinMaxTime();

  // Indicates if this is the global timeline.  Must only ever be set to true
  // for one timeline within a given timeline hierarchy.
  private boolean         isGlobalTimeline = false; 

  // A sequence number used to allow multiple synchronization points to be
  // recorded with the same "localTimestamp".
  private long  seqNumForTimeBasedSyncPoints = 0;
  
  private boolean         isTimeToTickCountConversionSupported = true;


  // Timeline Constructor
  public Timeline(Timebase timebase, String name, ClockSettings syncPointClk,
      boolean isGlobalTimeline, Timeline globalTimeline)
  { 
    this.name = name;
    this.timebase = timebase;
    this.masterTimebase = null; 
    
    this.syncPointEventList = new SyncPointEventList();
    this.clockSettingsList = new ClockTimeline(this, syncPointClk);
    this.isGlobalTimeline = isGlobalTimeline;

    // A global timeline is its own reference, so only non-global timelines keep a correlated
    // timeline.
    if (!isGlobalTimeline) 
      this.correlatedTimeline = globalTimeline;
    else 
      correlatedTimeline = null;

    // The now time is kept in seconds and the now tick count in ticks; the getters scale them to
    // the units that are asked for.
    nowMinMaxTime.units = EnumTimeUnits.SECONDS;
    nowMinMaxTickCount.units = EnumTickCountUnits.TICKS;
  }

  
  @Override
  public String getName()
  {
    return name;
  }

  @Override
  public Timebase getTimebase()
  {
    return timebase;
  }


  public boolean isGlobalTimeline()
  {
    return isGlobalTimeline;
  }
  

  public void setIsGlobalTimeline(boolean value)
  {
    isGlobalTimeline = value;
  }
  
  public void setIsTimeToTickCountConversionSupported(boolean value)
  {
    isTimeToTickCountConversionSupported = value;
  }
  
  @Override
  public boolean isTimeToTickCountConversionSupported()
  {
    return(isTimeToTickCountConversionSupported);
  }
  
  // This method establishes the "now" reference for a particular
  // timeline within a Timebase, and will typically be used to
  // establish the "at event timing" to bind this time value
  // to a particular event. 
  @Override
  public synchronized void setNow(double localTime, EnumTimeUnits units, 
      boolean isOffsetFromZero, boolean updateGlobally ) 
  {
    double absLocalTime = localTime / units.getDouble();
    if (isOffsetFromZero)
      absLocalTime += zeroOffsetTime.nominal;

    // getTickCount returns a count relative to zero when isOffsetFromZero is set, so the zero
    // tick count is added back to store an absolute now.
    long nowTickCount = getTickCount(localTime, units, isOffsetFromZero,
        EnumTickCountUnits.TICKS, null);
    if (isOffsetFromZero)
      nowTickCount += zeroOffsetTickCount.nominal;

    nowMinMaxTime.nominal = absLocalTime;
    nowMinMaxTickCount.nominal = nowTickCount;

    if (isOffsetFromZero)
    {
      // In the offset case the zero uncertainty is carried into the now range, since the result
      // depends on both references.
      nowMinMaxTime.min = absLocalTime - zeroOffsetTime.getMinDelta();
      nowMinMaxTime.max = absLocalTime + zeroOffsetTime.getMaxDelta();
      nowMinMaxTickCount.min = nowTickCount + zeroOffsetTickCount.getMinDelta();
      nowMinMaxTickCount.max = nowTickCount + zeroOffsetTickCount.getMaxDelta();
    } else  {
      nowMinMaxTime.min = absLocalTime;
      nowMinMaxTime.max = absLocalTime;
      nowMinMaxTickCount.min = nowTickCount;
      nowMinMaxTickCount.max = nowTickCount;
    }
  
    // propagate now to the timebase if thats what the user wants
    if (updateGlobally)
    {
      try
      {
        // A NoSyncPointDataException from the timebase is ignored, so the local now is kept even
        // when it cannot be pushed to the timebase.
        timebase.setNow(this, nowTickCount, false);
      } catch (NoSyncPointDataException e)
      {
        // No Sync Point Data was available. Do not update Timebase with now.
      }
    }
  }


  public double getNowTime(EnumTimeUnits units, boolean isOffsetFromZero, 
      MinMaxTime minMaxResult) 
  {
    double result = nowMinMaxTime.nominal;

    // determine if they want access to the MinMax time or just the nominal
    if (minMaxResult == null)
    {
      // determine if they want time units or tick counts
      if (isOffsetFromZero)
        result -= zeroOffsetTime.nominal;
      if (units != EnumTimeUnits.SECONDS)
        result *= units.getDouble();
    } else 
    {
      double min = nowMinMaxTime.min;
      double max = nowMinMaxTime.max;
      if (isOffsetFromZero)
      {
        result -= zeroOffsetTime.nominal;
        min -= zeroOffsetTime.nominal;
        max -= zeroOffsetTime.nominal;
      }
      if (units != EnumTimeUnits.SECONDS)
      {
        result *= units.getDouble();
        min *= units.getDouble();
        max *= units.getDouble();
      }
      minMaxResult.min = min;
      minMaxResult.max = max;
      minMaxResult.nominal = result;
    }

    return result;
  }

  public long getNowTickCount(EnumTickCountUnits units, boolean isOffsetFromZero, 
      MinMaxTickCount minMaxResult) 
  {
    long result = nowMinMaxTickCount.nominal;

    // determine if they want access to the MinMax time or just the nominal
    if (minMaxResult == null)
    {
      // determine if they want time units or tick counts
      if (isOffsetFromZero)
        result -= zeroOffsetTickCount.nominal;
      if (units == EnumTickCountUnits.CLOCKCYCLES)
        result *= clockSettingsList.getCyclesPerTick();
    } else
    {
      long min = nowMinMaxTickCount.min;
      long max = nowMinMaxTickCount.max;
      if (isOffsetFromZero)
      {
        result -= zeroOffsetTickCount.nominal;
        min -= zeroOffsetTickCount.nominal;
        max -= zeroOffsetTickCount.nominal;
      }
      if (units == EnumTickCountUnits.CLOCKCYCLES)
      {
        long cyclesPerTick = clockSettingsList.getCyclesPerTick();
        result *= cyclesPerTick;
        min *= cyclesPerTick;
        max *= cyclesPerTick;
      }
      minMaxResult.min = min;
      minMaxResult.max = max;
      minMaxResult.nominal = result;
    }
    
    return result;
  }

  synchronized public void setNow(long localTickCount, EnumTickCountUnits units, 
      boolean isOffsetFromZero, boolean updateGlobally, MinMaxTickCount minMaxToApply) {
    long absLocalTickCount = localTickCount;
    if (units == EnumTickCountUnits.CLOCKCYCLES)
      absLocalTickCount = localTickCount / clockSettingsList.getCyclesPerTick();
    if (isOffsetFromZero)
      absLocalTickCount += zeroOffsetTickCount.nominal;

    long minDelta = 0;
    long maxDelta = 0;

    if (minMaxToApply != null)
    {
      minDelta = minMaxToApply.getMinDelta();
      maxDelta = minMaxToApply.getMaxDelta();
    }
    
    // The time is derived from the tick count before any state changes, so the nominal time and
    // nominal tick count refer to the same instant.
    double nowTime = getTime(absLocalTickCount, EnumTickCountUnits.TICKS, false, 
        EnumTimeUnits.SECONDS, null);

    // fill in now tickCount and time
    nowMinMaxTime.nominal = nowTime;
    nowMinMaxTickCount.nominal = absLocalTickCount;

    // A clock setting must cover absLocalTickCount; if none does, the next use throws a
    // NullPointerException.
    ClockSettings clkSettings = clockSettingsList.find(absLocalTickCount);

    // fill in now time max/min
    double ticksPerSecond = clkSettings.getTicksPerSecond();

    // if were trying to be offset from the zero reference,
    // our accuracy is related to not only or "now" reference point but
    // also the accuracy of the zero reference point. We choose to either
    // use the Time/Zero region of uncertainty or that of the now value
    if (isOffsetFromZero)
    {
      if (minDelta < zeroOffsetTickCount.getMinDelta())
        minDelta = zeroOffsetTickCount.getMinDelta();
      if (maxDelta < zeroOffsetTickCount.getMaxDelta())
        maxDelta = zeroOffsetTickCount.getMaxDelta();
    }

    // Tick deltas are turned into seconds with the rate of the clock segment that holds the now
    // tick count.
    nowMinMaxTime.min = nowTime - minDelta/ticksPerSecond;
    nowMinMaxTime.max = nowTime + maxDelta/ticksPerSecond;

    nowMinMaxTickCount.min = absLocalTickCount - minDelta;
    nowMinMaxTickCount.max = absLocalTickCount + maxDelta;


    // propagate now to the timebase if thats what the user wants
    if (updateGlobally)
    {
      try
      {
        timebase.setNow(this, absLocalTickCount, false);
      } catch (NoSyncPointDataException e)
      {
        // No Sync Point Data was available. Do not update Timebase with now.
      }
    }
  }

  @Override
  public void setNowFromGlobalTickCount(long globalTimestampInTicks, boolean updateGlobally)
  {
    try
    {
      nowMinMaxTickCount.min = getLocalTickCount(globalTimestampInTicks, false);
      // One global tick later bounds the local range that maps to the same global tick, so min and
      // max bracket the uncertainty of the conversion.
      nowMinMaxTickCount.max = getLocalTickCount(globalTimestampInTicks+1, false);

      nowMinMaxTickCount.nominal = nowMinMaxTickCount.min + 
          ( (nowMinMaxTickCount.max - nowMinMaxTickCount.min) >> 1 );
      getTime(nowMinMaxTickCount.nominal, EnumTickCountUnits.TICKS, false, 
          nowMinMaxTime.units, nowMinMaxTime);

      if (updateGlobally && timebase != null)
        timebase.setGlobalNow(globalTimestampInTicks);
    } catch (NoSyncPointDataException e)
    {
      e.printStackTrace();
    }

  }


  @Override
  public long getZeroTickCount(EnumTickCountUnits units, MinMaxTickCount minMaxResult) 
  {
    long result = zeroOffsetTickCount.nominal;

    if (units == EnumTickCountUnits.CLOCKCYCLES)
      result *= clockSettingsList.getCyclesPerTick();

    if (minMaxResult != null)
    {
      minMaxResult.nominal = result;
      minMaxResult.min = zeroOffsetTickCount.min;
      minMaxResult.max = zeroOffsetTickCount.max;
      if (units == EnumTickCountUnits.CLOCKCYCLES)
      {
        minMaxResult.min *= clockSettingsList.getCyclesPerTick();
        minMaxResult.max *= clockSettingsList.getCyclesPerTick();
      }
    }
    return result;
  }

  @Override
  public double getZeroTime(EnumTimeUnits units, MinMaxTime minMaxResult) 
  {
    double result = this.zeroOffsetTime.nominal;
    
    if (units != EnumTimeUnits.SECONDS)
      result *= units.getDouble();
    
    if (minMaxResult != null)
    {
      minMaxResult.nominal = result;
      minMaxResult.min = this.zeroOffsetTime.min;
      minMaxResult.max = this.zeroOffsetTime.max;
      if (units != EnumTimeUnits.SECONDS)
      {
        minMaxResult.min *= units.getDouble();
        minMaxResult.max *= units.getDouble();
      }
    }
    return result;
  }

  
  @Override
  public double getTime(long localTickCount, EnumTickCountUnits tickCountUnits, 
      boolean isOffsetFromZero, EnumTimeUnits timeUnits, MinMaxTime minMaxResult)
  {
    double result = 0;

    // remember the "now" value is always given in seconds, so we normalize to the
    // correct units later
    
    long absTickCount = localTickCount;
    if (tickCountUnits == EnumTickCountUnits.CLOCKCYCLES)
      absTickCount = localTickCount / clockSettingsList.getCyclesPerTick();

    // The zero offset is added before the lookup, because clock segments are indexed by absolute
    // tick count.
    if (isOffsetFromZero)
      absTickCount += zeroOffsetTickCount.nominal;

    ClockSettings clkSettings = clockSettingsList.find(absTickCount);

    if (clkSettings != null) {
      long deltaTicks = absTickCount - clkSettings.getStartOffsetInTicks();
      
      // Time is the time of the first sync point of the clock segment plus the elapsed ticks
      // divided by the rate. For example, at 1e6 ticks per second, 2500 ticks past a segment start
      // at 3.0 s gives 3.0025 s.
      result = clkSettings.getFirstSyncPointTimeInSeconds() + deltaTicks / clkSettings.getTicksPerSecond();

      if (isOffsetFromZero)
        result -= zeroOffsetTime.nominal;

      // make sure we convert time units to the user's requested values
      result *= timeUnits.getDouble();

      if (minMaxResult != null)
      {
        // The uncertainty is one tick on either side, expressed in the requested time units.
        double delta = (1/clkSettings.getTicksPerSecond()) * timeUnits.getDouble();

        minMaxResult.nominal = result;
        minMaxResult.min = result - delta;
        minMaxResult.max = result + delta;
      }
    }

    // If no clock setting covers the tick count, 0 is returned and minMaxResult is left unchanged.
    return result;
  }

  @Override
  public long getTickCount(double localTime, EnumTimeUnits timeUnits, boolean isOffsetFromZero,
      EnumTickCountUnits tickCountUnits, MinMaxTickCount minMaxResult)
  {
    long result = 0;

    // remember the "now" value is always given in seconds, so we normalize to the
    // correct units later
    
    // convert localTime to seconds since this value is kept canonically in the 
    // sync Point event list.
    double absTime = localTime / timeUnits.getDouble();

    if (isOffsetFromZero)
      absTime += zeroOffsetTime.nominal;
    
    ClockSettings clkSettings = clockSettingsList.find(absTime);

    if (clkSettings != null) {
        double deltaTime = absTime - clkSettings.getFirstSyncPointTimeInSeconds();
        
        // The tick count is anchored at the local tick count of the first sync point of the
        // segment and moves by elapsed seconds times the rate; the cast to long drops the
        // fraction.
        result = clkSettings.getFirstSyncPointEvent().getLocalTickCount() +
            (long) (deltaTime * clkSettings.getTicksPerSecond());
        
        if (isOffsetFromZero)
          result -= zeroOffsetTickCount.nominal;
        
        if (tickCountUnits == EnumTickCountUnits.CLOCKCYCLES)
          result *= clkSettings.getCyclesPerTick();
        
        if (minMaxResult != null)
        {
          minMaxResult.nominal = result;
          
          if (isOffsetFromZero)
          {
            minMaxResult.min = result - zeroOffsetTickCount.getMinDelta();
            minMaxResult.max = result + zeroOffsetTickCount.getMaxDelta();
          } else {
            minMaxResult.min = result;
            minMaxResult.max = result;
          }
        }
    }
    
    // As in getTime, 0 is returned when no clock setting covers the time.
    return result;
  }

  
  public MinMaxTickCount getZeroOffset()
  {
    return zeroOffsetTickCount;
  }


  @Override
  public void setZero(long localTimestampInTicks, boolean updateGlobally) 
  {
    // record these results into the timeline object
    zeroOffsetTickCount.nominal = localTimestampInTicks;
    zeroOffsetTickCount.min = localTimestampInTicks;
    zeroOffsetTickCount.max = localTimestampInTicks;
    getTime(localTimestampInTicks, EnumTickCountUnits.TICKS, false, 
        zeroOffsetTime.units, zeroOffsetTime);

    long globalZeroOffset = 0;
    try
    {
      // If no sync point data exists, there is no global zero to pass on to the timebase.
      globalZeroOffset = getGlobalTickCount(localTimestampInTicks);
    } catch (NoSyncPointDataException e)
    {
      return;
    }

    // is this call being made from the TimebaseSession.setZero method?
    if (updateGlobally)
    {
      if (timebase != null)
        timebase.setGlobalZeroFromLocalTickCount(this, globalZeroOffset);
    }
  }


  @Override
  public void setZeroFromGlobalTickCount(long globalTimestampInTicks, 
      boolean updateGlobally)
  {
    
    try
    {
      zeroOffsetTickCount.min = getLocalTickCount(globalTimestampInTicks, false);
      zeroOffsetTickCount.max = getLocalTickCount(globalTimestampInTicks+1, false);

      zeroOffsetTickCount.nominal = zeroOffsetTickCount.min + 
          ( (zeroOffsetTickCount.max - zeroOffsetTickCount.min) >> 1 );
      getTime(zeroOffsetTickCount.nominal, EnumTickCountUnits.TICKS, false, 
          zeroOffsetTime.units, zeroOffsetTime);

      if (updateGlobally && timebase != null)
        timebase.setGlobalZeroFromGlobalTickCount(globalTimestampInTicks);
    } catch (NoSyncPointDataException e)
    {
      // TODO Leave tickCount and time values as they are - we don't have trustworthy data
      // to place into these objects.
      e.printStackTrace();
    }

  }



  // This method returns a double precision floating point time equivalent of
  // a local or global (session?) tick count. It handles 48 bit tickCount 
  // conversions with high precision and accuracy.
  @Override
  public double getTime(long localTickCount, EnumTimeUnits units, boolean isOffsetFromZero) 
  {
    double result = 0;
    long tickCountDelta = 0;
    ClockSettings clkCfg = getClockSettingsList().find(localTickCount);
    if (isOffsetFromZero)
      tickCountDelta = this.zeroOffsetTickCount.nominal;
    // The scale is units per second divided by ticks per second, so this form gives time since
    // tick zero only, not since a sync point.
    double scaleFactor = units.getLong() / clkCfg.getTicksPerSecond();
    result = (localTickCount - tickCountDelta) * scaleFactor;
    return result;
  }

  
  // This method returns the master timebase if one is configured, othewise, null.
  // A master timebase will normally be configured when the global timebases have
  // not yet been synchronized (correlated) to each other.
  public Timebase getMasterTimebase() {
    return masterTimebase;
  }

  
  public void setMasterTimebase(Timebase value) {
    this.masterTimebase = value;
    // The correlated timeline is re-pointed at the global timeline of the master timebase, which
    // also clears its sync points. This needs a non-null correlated timeline and a non-null value.
    correlatedTimeline.setTimebaseGlobalTimeline(masterTimebase.getGlobalTimeline());
  }

  // This method returns a signed long value representing the difference between two timestamps.
  // it does NOT handle uncertainty. 
  // TODO: Adjust for AMDS clock information.
  public long getTimeDelta(long timeStamp1, long timeStamp2, 
      EnumClockFormat format, EnumTimeUnits units)
  {
    long result = 0;

    result = timeStamp2 - timeStamp1;
    
    return result;
  }

  public void setTimebaseGlobalTimeline(Timeline value)
  {
    // Old sync points refer to the previous global timeline, so they are cleared when it changes.
    syncPointEventList.clear();
    this.correlatedTimeline = value;
  }

  public Timeline getCorrelatedTimeline() {
    return correlatedTimeline;
  }

  public ClockTimeline getClockSettingsList() {
    return clockSettingsList;
  }

  // This method converts a 48-bit timestamp to a timestamp in the global timebase domain.
  // It removes clock cycles to TICKS conversions as well as all source timebase rollover.
  // But some uncertain ticks converted result in global timestamp domain will 
  // overflow the 48-bit container. So we must define a 64-bit signed long
  // number to persist time in the global timebase domain.
  public long getGlobalTickCount(long localTickCount) throws NoSyncPointDataException
  {
    long result = localTickCount;
    
    if (!this.isGlobalTimeline)
    {
      if (correlatedTimeline != null)
      {
        // now that we have our timelines set up correctly, recursively convert our timestamp into a globally
        // valid timestamp.
        result = getGlobalTickCountRecursive(this, this.correlatedTimeline, localTickCount, 0);
      } else // cant convert - no correlated global timeline
      {
        throw new NoSyncPointDataException(
            "Timeline.getGlobalTickCount: Timeline "+this.name+
            " has correlatedTimeline == null.\nPlease configure with a global timeline or set isGlobalTimeline to true.");
      }
    }

    return result;
  }


  // This method recursively proceeds back as many levels as needed to get to the
  // Timeline that is actually globally correlated. The result is a global timestamp value.
  protected long getGlobalTickCountRecursive(Timeline localTimeline,
      Timeline globalTimeline, long localTimestampInTicks, int depth) 
          throws NoSyncPointDataException  {
    long globalTimestamp = 0;

    ClockSettings localClkCfg = localTimeline.getClockSettingsList().find(localTimestampInTicks);
    SyncPointEvent syncPtEvent = localClkCfg.getFirstSyncPointEvent();
    
    if (syncPtEvent == null) {
      throw new NoSyncPointDataException(
          "timeline.name="+localTimeline.name+
          ", timebaseName="+localTimeline.getTimebase().getName());
    }
    
    long globalSyncTstamp = syncPtEvent.getGlobalTickCount();

    // Only the first clock setting of the correlated timeline is used for its rate, so that
    // timeline is treated as having a single clock rate.
    ClockSettings globalClkCfg = globalTimeline.getClockSettingsList().get(0);

    double localOffsetInTicks = localTimestampInTicks - localClkCfg.getStartOffsetInTicks();

    // Local ticks are turned into seconds (ticks times cycles per tick over cycles per second),
    // then into global ticks, then shifted by the global tick count of the sync point. For
    // example, 500 local ticks at 1 cycle per tick and 1000 cycles per second is 0.5 s, which is
    // 50 global ticks at 100 ticks per second, added to the global stamp of the sync point.
    globalTimestamp =  (long) ( (localOffsetInTicks * localClkCfg.getCyclesPerTick()) 
        / localClkCfg.getCyclesPerSecond() 
        * (globalClkCfg.getCyclesPerSecond() / globalClkCfg.getCyclesPerTick()) 
        + globalSyncTstamp);


    // If the correlated timeline itself has a master timebase, the result is only global within
    // that timebase, so the conversion goes on one more level up the chain.
    if (globalTimeline.masterTimebase != null)
    {
      // Depth is capped at MAXRECURSIONDEPTH so that a cycle of master timebases ends in an
      // exception instead of a stack overflow.
      if (depth < MAXRECURSIONDEPTH) {
        globalTimestamp = getGlobalTickCountRecursive(globalTimeline, 
            globalTimeline.correlatedTimeline,
            globalTimestamp, depth + 1);
      }
      else {
        throw new IndexOutOfBoundsException("Max. recursion depth for multi-timebase timelines exceeded.");
      }
    }

    return globalTimestamp;
  }


  // This method converts a 64-bit globalTickCount value to 48-bit local TickCount
  public long getLocalTickCount(long globalTickCount, boolean isOffsetFromZero) 
      throws NoSyncPointDataException {
    long localTickCount = getLocalTickCountRecursive(this, correlatedTimeline, 
        globalTickCount, 0);
    
    if (isOffsetFromZero)
    {
      localTickCount -= zeroOffsetTickCount.nominal;
    }

    return localTickCount;
  }

  protected long getLocalTickCountRecursive(Timeline localTimeline,
      Timeline globalTimeline, long globalTickCount, int depth) 
          throws NoSyncPointDataException {

    // A global timeline needs no conversion, so its local and global tick counts are the same
    // value.
    if (localTimeline.isGlobalTimeline()) {
      return globalTickCount;
    }

    long sessionGlobalTickCount = globalTickCount;

    Timeline sessionGlobalTimeline = globalTimeline;

    // The global tick count is first resolved through any chain of correlated timelines before the
    // conversion back down to this timeline, which mirrors the upward chain in
    // getGlobalTickCountRecursive.
    if (sessionGlobalTimeline != null && 
    		sessionGlobalTimeline.correlatedTimeline != null) {
      if (depth < MAXRECURSIONDEPTH) {
        sessionGlobalTickCount = getLocalTickCountRecursive(
            sessionGlobalTimeline,
            sessionGlobalTimeline.correlatedTimeline, 
            globalTickCount, depth + 1);  
      }
      else {
        throw new IndexOutOfBoundsException("Max. recursion depth for multi-timebase timelines exceeded.");
      }
    }

    ClockSettings localClkSettings = 
    		localTimeline.getClockSettingsList().getClockSettingsFromGlobalTimestamp(sessionGlobalTickCount);

    SyncPointEvent syncPtEvent = localClkSettings.getFirstSyncPointEvent();

    if (syncPtEvent == null)
    {
      throw new NoSyncPointDataException("timeline.name="+localTimeline.name+", timebaseName="+localTimeline.getTimebase().getName());
    }

    long localSyncTimestamp = syncPtEvent.getLocalTickCount();

    // gets delta along the session global timer
    double globalOffsetInTicks = sessionGlobalTickCount - syncPtEvent.getGlobalTickCount();

    ClockSettings globalClkSettings = sessionGlobalTimeline.getClockSettingsList().get(0);

    // This is the inverse of the formula in getGlobalTickCountRecursive: global ticks since the
    // sync point become seconds, then local ticks, and are added to the local stamp of the sync
    // point.
    long localTickCount =  (long) ( (globalOffsetInTicks * globalClkSettings.getCyclesPerTick())
        / globalClkSettings.getCyclesPerSecond() 
        * (localClkSettings.getCyclesPerSecond() / localClkSettings.getCyclesPerTick()) 
        + localSyncTimestamp);

    return localTickCount;
  }

  public ClockSettings get(int timelineIndex)
  {
    // An index equal to size passes this check, and the failure is then left to the list itself.
    if (timelineIndex > clockSettingsList.size())
      throw new ArrayIndexOutOfBoundsException();

    return clockSettingsList.get(timelineIndex);
  }
  
  public int size()
  {
    return clockSettingsList.size();
  }


  
  // This method updates this timeline with the information provided
  // in the passed in SyncPointEvent.
  // If the addition of this sync point results in changes to the now and zero
  // points, then the "now" and "zero" values will be updated to reflect this.
  public void addSyncPointEvent(SyncPointEvent event, boolean recalculateNowAndZero)
  {
    SyncPointEvent lastEvent = null;
    if (syncPointEventList.size() > 0)
      lastEvent = syncPointEventList.get(syncPointEventList.size()-1);
    
    // To keep things simple, we are only keeping track of the last sync point
    // event added to the list, so if a sync point occurred earlier in sequence
    // to the last one in the list, we will not initialize a new ClockSettings
    // item to reflect it.
    if (lastEvent == null || event.compareTo(lastEvent) > 0)
    {
      // since we know that this sync Point is later chronologically than the
      // one currently in the list, remove the current sync point since it is
      // obsolete.
      syncPointEventList.clear();
      syncPointEventList.add(event);
  
      // set that very same sync point event to be the last event indicating
      // that the last clock settings we use is for this specific sync point.
      ClockSettings clkSettings = 
          clockSettingsList.get(clockSettingsList.size()-1);
      clkSettings.setLastSyncPointEvent(event);
    }
    
    if (recalculateNowAndZero)
    {
      // One MinMaxTickCount is shared by both calls, so the second call overwrites what the first
      // wrote; only the returned nominal values are used afterwards.
      MinMaxTickCount minMaxTickCount = new MinMaxTickCount();
      // This assumes a correlated timeline is set. A global timeline has none, so it must not be
      // called with recalculateNowAndZero set to true.
      long globalNowTickCount = correlatedTimeline.getNowTickCount(EnumTickCountUnits.TICKS, false, minMaxTickCount);
      long globalZeroOffset = correlatedTimeline.getZeroTickCount(EnumTickCountUnits.TICKS, minMaxTickCount);

      // recompute the now reference and zero offset points from the global values
      this.setNowFromGlobalTickCount(globalNowTickCount, false);
      this.setZeroFromGlobalTickCount(globalZeroOffset, false);
    }
  }


  public void addSyncPointEventWithClockInfo(SyncPointEvent event,
      double localTicksPerSecond, long localCyclesPerTick,
      boolean recalculateNowAndZero)
  {
    ClockSettings localClkSettings = 
        getClockSettingsList().getClockSettingsFromGlobalTimestamp(event.getGlobalTickCount());

    // if clock settings don't match, then initialize a new clockSettings object with
    // the correct data and add it to the clockSettingsList in a temporally sequential
    // order based on global time since this is a sync point - its timestamp relative to the
    // global timer is not a question - it must be in the session global timeline.
    
    // Clock presumed to be in ticks since this generates clock information to measure ticks
    // specified directly, not via cycles - yet cycles are still required to define a sync
    // point.
    if (localClkSettings.getTicksPerSecond() != localTicksPerSecond || 
        localClkSettings.getCyclesPerTick() != localCyclesPerTick)
    {
      ClockSettings newLocalClkSettings = new ClockSettings(
          getClockSettingsList(), EnumClockFormat.TICKS, 
          localTicksPerSecond, localCyclesPerTick, isGlobalTimeline);
      
      getClockSettingsList().add(event, newLocalClkSettings);
    }
    
    // with any new clock info required to set up our event, we have now
    // set it up and added it if needed, so now we can go ahead an
    // add the sync point event proper.
    addSyncPointEvent(event, recalculateNowAndZero);

  }


  // This method updates this timeline with the information provided
  // in the passed time pair. This method is basically the time-based version of
  // the addSyncPointEvent call above and generates and records a
  // SyncPointEvent from the converted tick counts.
  public synchronized void addSyncPointTime(EnumTimeUnits localTimeUnits, double localTime,
      EnumTimeUnits globalTimeUnits, double globalTime, boolean isOffsetFromZero, 
      boolean recalculateNowAndZero)
  {
    // The local time is converted on this timeline and the global time on the correlated timeline,
    // each using its own zero offset when isOffsetFromZero is set.
    long localTickCount = getTickCount(localTime, localTimeUnits, 
        isOffsetFromZero, EnumTickCountUnits.TICKS, null);
    
    long globalTickCount = correlatedTimeline.getTickCount(globalTime, globalTimeUnits, 
        isOffsetFromZero, EnumTickCountUnits.TICKS, null);

    // The sequence number goes up on each call, so several time-based sync points with the same
    // local time still have distinct identities.
    SyncPointEvent event = new SyncPointEvent(
        this.seqNumForTimeBasedSyncPoints++, localTickCount,
        globalTickCount, null);

    addSyncPointEvent(event, recalculateNowAndZero);
  }


  // removes the given event from the sync point event list
  public void remove(SyncPointEvent event) {
    syncPointEventList.remove(event);
  }


  public void clear() {
    clockSettingsList.clear();
  }


  ///////////////////////////////////////////////////////////////////////////
  // Implementation of the Iterable<ClockSettings> and Iterator interfaces.
  
  private int currentIndex = -1;

  public void reset()
  {
    currentIndex = -1;
  }
  

  public ClockSettings getCurrent()
  {
    ClockSettings result = null;
    
    // After reset the index is -1, and get(-1) is then called on the list.
    if (clockSettingsList.size() > currentIndex)
      result = clockSettingsList.get(currentIndex);
      
    return result;
  }

  public boolean hasNext()
  {
    boolean result = false;

    if ((currentIndex + 1) < clockSettingsList.size())
      result = true;

    return result;
  }


  public ClockSettings next() {
    ClockSettings result = null;

    if (hasNext()) {
      currentIndex++;
      result = getCurrent();
    } 
            
    return result;
  }

  public Iterator<ClockSettings> iterator()
  {
    // The returned iterator is the list's own and does not share currentIndex with next() and
    // remove().
    reset();
    return clockSettingsList.iterator();
  }


  public void remove()
  {
    if (currentIndex >= 0 && 
        currentIndex < clockSettingsList.size()) {
      clockSettingsList.remove(
          clockSettingsList.get(currentIndex));

      // The index moves back by one, so next() returns the element that followed the removed
      // one; it becomes -1 when the first element was removed.
      currentIndex--;
    }
    else
      throw new ArrayIndexOutOfBoundsException();
  }

  @Override
  public boolean isCorrelatedTimeAvailable(double time,
	  EnumTimeUnits units, boolean isOffsetFromZeroRef, ITimeline timeline) {
    boolean result = false;
    
    // Only the presence of any sync point is checked; the time and the timeline passed in are not
    // looked at.
    if (syncPointEventList.size() > 0)
      result = true;
      
    return result;
  }

  @Override
  public boolean isCorrelatedTimeAvailable(long tickCount,
    EnumTickCountUnits units, boolean isOffsetFromZeroRef, ITimeline timeline) {
    boolean result = false;
    
    if (syncPointEventList.size() > 0)
      result = true;
      
    return result;
  }

}
