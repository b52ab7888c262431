package com.ti.uia.globaltimebase.session;

import com.ti.uia.globaltimebase.EnumTickCountUnits;
import com.ti.uia.globaltimebase.EnumTimeUnits;
import com.ti.uia.globaltimebase.ITimebase;
import com.ti.uia.globaltimebase.NoSyncPointDataException;
import com.ti.uia.globaltimebase.TimelineNameAlreadyInUseException;
import com.ti.uia.globaltimebase.timeline.ClockSettings;
import com.ti.uia.globaltimebase.timeline.EnumClockFormat;
import com.ti.uia.globaltimebase.timeline.MinMaxTickCount;
import com.ti.uia.globaltimebase.timeline.Timeline;

import java.util.TreeMap;

/**
 * A Timebase
 * @see ITimebase
 */
public class Timebase implements ITimebaseInternal, ITimebase {

	private String name;
	private TreeMap<String, Timeline> timelinesByName = new TreeMap<String, Timeline>();
	private Timeline globalTimeline;	 
	private boolean isMasterTimebase = false;
	private ISessionInternal owner = null;
	
	public Timebase(ISessionInternal owner, String timebaseName){
		this.owner = owner;
		name = timebaseName;
	}

	@Override
	public String getName(){
		return name;	
	}

	@Override
	public void setName(String  timebaseName){
		name = timebaseName;
	}

	/**
	 * createTimeline
	 * 
	 * 
	 * @param clockFormat - {@link EnumClockFormat}
	 * @param ticksPerSecond - number of Logical ticks this timeline counts per second, equal to the reciprocal 
	 * 			of the Logical period.
	 * @param cyclesPerTick - number of Physical cycles per Logical tick.
	 * @param isGlobal - If True, then when intersession timebase synchronization 
	 * 			operations are performed, then this timeline serves as the primary interface for this timebase.  This Timeline
	 * 			will also be synchronized across sessions to the master global timeline when aggregate sessions are configure
	 * 			to be run / maintained independently initially, and later combined into a single session / timebase/
	 * 			You will only ever have one global timeline per Timebase.
	 * 			
	 * 			If cyclesPerTick is anything other than 1, the 
	 * 			period of a logical tick = (period of a physical tick)/cyclesPerTick
	 * 				
	 * @return The newly created Timeline
	 * @throws TimelineNameAlreadyInUseException if a timeline with this name already exists in this Timebase
	 */	
	public synchronized Timeline createTimeline(
			String name, 
			EnumClockFormat clockFormat,
			double ticksPerSecond,
			long cyclesPerTick,
			boolean isGlobal) throws TimelineNameAlreadyInUseException 
	{
		Timeline newTimeline = null;

		if(timelinesByName.containsKey(name))
		{
			throw new TimelineNameAlreadyInUseException("Timeline name " + name + " is already in use in Timebase " + this.getName());
		}
		
		ClockSettings clkSettings = new ClockSettings(null, clockFormat, ticksPerSecond, cyclesPerTick, isGlobal);
		
		if(isGlobal){
			
			// Only one global timeline per timebase: a newer one replaces the reference, and all
			// timelines made earlier are relinked to it.
			newTimeline = new Timeline(this, name, clkSettings, true, null);
			globalTimeline = newTimeline;
			for(Timeline tLine : this.timelinesByName.values()){
				tLine.setTimebaseGlobalTimeline(globalTimeline);
			}
		}
		else{
			//Set the global timeline from which this timeline derives its session global time.
			//This may still be null if no global timeline has been created for this Timebase yet.
			newTimeline = new Timeline(this, name, clkSettings, false, globalTimeline);
		}	
		
		//Store a reference to the newly created Timeline
		timelinesByName.put(name, newTimeline);

		return newTimeline;
	}

	/**
	 * Create a tick based timeline with 1 cycle per tick, for which time to tick count
	 * conversion is not supported.
	 */
	public Timeline createTimeline(
			String name, 
			boolean isGlobal) throws TimelineNameAlreadyInUseException 
	{
		// Picoseconds per second is used as the tick rate, but setting conversion unsupported
		// keeps it out of time math.
		Timeline result = createTimeline(name, 
									EnumClockFormat.TICKS, 
									EnumTimeUnits.PICOSECONDS.getLong(),
									1, 
									isGlobal);
		result.setIsTimeToTickCountConversionSupported(false);
		return result;
	}
	
	public Timeline getTimeline(String timelineName)
	{
		Timeline result = null;
		result = timelinesByName.get(timelineName);
		return result;
	}
	
	/**
	 * 
	 * @return This timebase's global Timeline if it exists, or null.
	 */
	public Timeline getGlobalTimeline()
	{
		return globalTimeline;
	}

	public void addTimeline(Timeline timeline) throws TimelineNameAlreadyInUseException
	{
		// The check is by instance and by name, so a different timeline sharing a name is refused.
		if(timelinesByName.containsValue(timeline) == false && timelinesByName.containsKey(timeline.getName()) == false)
		{
			timeline.setTimebaseGlobalTimeline(this.getGlobalTimeline());
			// Needs a global timeline in this timebase; with none, this throws.
			timeline.setMasterTimebase(this.getGlobalTimeline().getMasterTimebase());
			timelinesByName.put(timeline.getName(), timeline);
		}
		else{
			throw new TimelineNameAlreadyInUseException("Timebase.addTimeline: Timeline " + timeline.getName() + " already exists in Timebase " + getName() );
		}
	}
	
	/**
	 * removeTimeline
	 * 
	 * @param timeline
	 */
	public void removeTimeline(Timeline timeline){
		timelinesByName.remove(timeline.getName());
	}

	/**
	 * Sets the now point for the given local timeline, updates all other timelines in this
	 * timebase to match, then propagates the global now to the session's other timebases.
	 */
	public synchronized void setNow(Timeline localTimeline,  long localTimeInTicks, boolean isOffsetFromZeroTimeRef) throws NoSyncPointDataException{
		long absLocalTickCount = localTimeInTicks;
		
		if(isOffsetFromZeroTimeRef){
			// Turns an offset from zero into an absolute count, e.g. offset 50 with zero at 1000
			// gives 1050.
			absLocalTickCount += localTimeline.getZeroTickCount(EnumTickCountUnits.TICKS, null);
		}
		 
		//Calculate the new now event by relating it to the
		//master global timeline.  This does NOT apply when the 
		//local timeline = global timeline within the same Timebase.
		long globalNowTickCount = absLocalTickCount;
		if(!localTimeline.isGlobalTimeline()){
			if(localTimeline.getCorrelatedTimeline() != null){
				// Without a correlated timeline, the local count is taken as global unchanged.
				globalNowTickCount = localTimeline.getGlobalTickCount(absLocalTickCount);
			}
		}
		
		long nowTickCount = 0;
		long nextTickCount = 0;
		// Tick rate in force at the global now point, used to see which local timelines are faster
		// than the global clock.
		// With no global timeline the local count is used as global, so the local rate applies.
		double globalTicksPerSecond = (getGlobalTimeline() != null)
				? getGlobalTimeline().getClockSettingsList().find(globalNowTickCount).getTicksPerSecond()
				: localTimeline.getClockSettingsList().find(absLocalTickCount).getTicksPerSecond();
		double timelineTicksPerSecond;
		
		MinMaxTickCount minMaxToApply = new MinMaxTickCount();
		
		//Now for each other timeline in this timebase, set the 'now' point to match
		for (Timeline timeline : timelinesByName.values()) {
			
			if(timeline != localTimeline){
				
				//Compute the local tick count reference given the provided global timeline start time
				nowTickCount = timeline.getLocalTickCount(globalNowTickCount, false) ;

				//Default to an absolute matching correlation, but adjust below if needed.
				minMaxToApply.min = nowTickCount;
				minMaxToApply.nominal = nowTickCount;
				minMaxToApply.max = nowTickCount;
				//Let's first see if we even need to bother with the following calculation of
				//what is the base value / time ambiguity (if any)?
				if(!timeline.isGlobalTimeline()){
					timelineTicksPerSecond = timeline.getClockSettingsList().find(nowTickCount).getTicksPerSecond();
					 
					/*
					 * A local timeline faster than the global one spans several local ticks per global tick,
					 * so the nominal and max values are widened up to the next global tick.
					 */
					if(timelineTicksPerSecond > globalTicksPerSecond){
						nextTickCount = timeline.getLocalTickCount(globalNowTickCount + 1, false) ;
						long delta = (nextTickCount - nowTickCount);
						// Nominal lands midway: if global tick n maps to local 1000 and n+1 to
						// 1010, nominal is 1005 and max 1010.
						minMaxToApply.nominal += delta >> 1;
						minMaxToApply.max += delta;
					}
				}
				timeline.setNow(nowTickCount, EnumTickCountUnits.TICKS, false, false, minMaxToApply);
			}
		}
		
		// Other timebases are updated only after this one, then listeners are told once.
		owner.setNowForOtherTimebases(this, globalNowTickCount);
		owner.raiseNowChangedEvent();
	}
	
	/**
	 * setGlobalNow
	 * 
	 * This function is designed to update this Timebase's timelines to mirror what they
	 * should be given the globalNowTickCount.
	 * 
	 * @param globalNowTickCount
	 */
	public void setGlobalNow(long globalNowTickCount)
	{
		//compute global now for each and every frame in this timebase / timelines
		long nowTimestamp = 0;
		long nextTimestamp = 0;
		MinMaxTickCount minMaxToApply = new MinMaxTickCount();
		
		for (Timeline timeline : timelinesByName.values()) {
			try {
				// Window spans one global tick each way: local 1000 and next 1010 give min 990 and
				// max 1010.
				nowTimestamp =timeline.getLocalTickCount(globalNowTickCount, false);
				nextTimestamp = timeline.getLocalTickCount(globalNowTickCount + 1, false);
				long plusMinusDelta = (nextTimestamp - nowTimestamp);
				minMaxToApply.min = nowTimestamp - plusMinusDelta;
				minMaxToApply.nominal = nowTimestamp;
				minMaxToApply.max = nowTimestamp + plusMinusDelta;
				timeline.setNow(nowTimestamp, EnumTickCountUnits.TICKS, false, false, minMaxToApply);
			} catch (NoSyncPointDataException e) {
				//We don't care if this happens.
			}
		}
	}

	/**
	 * setGlobalZeroFromLocalTickCount
	 * 
	 * Converts the local zero tick count to a global tick count (if a local timeline is given)
	 * and sets the zero point for the other timelines in this timebase.
	 * 
	 * @param zeroOffsetInTicks
	 */
	public void setGlobalZeroFromLocalTickCount(Timeline localTimeline, long zeroOffsetInTicks)
	{
		long globalZeroOffsetInTicks = 0;
		
		if(localTimeline != null){
			try {
				// If conversion fails, no zero is applied.
				globalZeroOffsetInTicks = localTimeline.getGlobalTickCount(zeroOffsetInTicks);
			} catch (NoSyncPointDataException e) {
				//No global tick count, so there is no zero to apply.
				return;
			}
		} else {
			globalZeroOffsetInTicks = zeroOffsetInTicks;
		}
		setZeroForLocalTimelines(localTimeline, globalZeroOffsetInTicks);
	}

	public void setGlobalZeroFromGlobalTickCount(long globalZeroOffsetInTicks)
	{
		setZeroForLocalTimelines(null, globalZeroOffsetInTicks);
	}

	private void setZeroForLocalTimelines( Timeline localTimeline, long globalZeroOffsetInTicks)
	{
		long zeroTimestamp = 0;
		long nextTimestamp = 0;
		MinMaxTickCount minMaxToApply = new MinMaxTickCount();		
		for (Timeline timeline : timelinesByName.values()) {
			
				// A null local timeline means every timeline in the timebase gets the new zero.
				if(timeline != localTimeline){
					try {
						zeroTimestamp =timeline.getLocalTickCount(globalZeroOffsetInTicks, false);
						nextTimestamp = timeline.getLocalTickCount(globalZeroOffsetInTicks + 1, false);
						long plusMinusDelta = (nextTimestamp - zeroTimestamp);
						
						// This window is computed but setZeroFromGlobalTickCount is not passed it.
						minMaxToApply.min = zeroTimestamp - plusMinusDelta;
						minMaxToApply.nominal = zeroTimestamp;
						minMaxToApply.max = zeroTimestamp + plusMinusDelta;
						//Set the zero tick count for the local timeline
						timeline.setZeroFromGlobalTickCount(globalZeroOffsetInTicks, false );
					} catch (NoSyncPointDataException e) {
						//We don't care if this happens.
					}
				}
		}
		// Raised once per call, even when every timeline failed conversion.
		owner.raiseZeroChangedEvent();
	}

	
	/**
	 * refresh
	 * 
	 * 		This function is called to ensure that all timelines and timebases are "caught up"
	 *      to the latest configuration.  It ensures that all timelines in this timebase are
	 * 		linked up to the appropriate global timeline.
	 */
	public synchronized void refresh(){
		for (Timeline timeline : timelinesByName.values()) {
			
			//If we are the global, then ensure we are tied to the session's master, otherwise
			//set us to match the Timebase's global
			if(timeline == globalTimeline){
				if(timeline.getCorrelatedTimeline() != null){
					// A global timeline correlated under another session's root takes that root's
					// timebase as master.
					timeline.setMasterTimebase(timeline.getCorrelatedTimeline().getTimebase());
				}
			}
			//For all local timelines, set them to correlate to our global timeline (avoid 
			//assignment if already assigned)
			else if(timeline.getCorrelatedTimeline() != globalTimeline){
				timeline.setTimebaseGlobalTimeline(globalTimeline);
			}
		}
	}

	public boolean isMasterTimebase(){
		return isMasterTimebase;
	}

	public void setIsMasterTimebase(boolean value){
		isMasterTimebase = value;
	}

	/*
	 * IDisposable Implementation
	 */
	
	public boolean isDisposed()
	{
		return isDisposed;
	}
	
	private volatile boolean isDisposed = false;
	
	public synchronized void dispose()
	{
		if(isDisposed == false)
			{
			isDisposed = true;
			
			for(Timeline timeline : this.timelinesByName.values())
			{
				timeline.clear();
			}
			timelinesByName.clear();
			// With the map cleared and no global timeline, addTimeline now throws until a global
			// timeline exists.
			this.globalTimeline = null;
			}
	}
}
