package com.ti.uia.globaltimebase.session;

import com.ti.uia.globaltimebase.EnumTickCountUnits;
import com.ti.uia.globaltimebase.EnumTimeUnits;
import com.ti.uia.globaltimebase.IGlobalTimebaseNowListener;
import com.ti.uia.globaltimebase.IGlobalTimebaseZeroListener;
import com.ti.uia.globaltimebase.ISession;
import com.ti.uia.globaltimebase.InvalidSessionConfigurationException;
import com.ti.uia.globaltimebase.NoSyncPointDataException;
import com.ti.uia.globaltimebase.eventthread.EventHandlerThread;
import com.ti.uia.globaltimebase.eventthread.NowChangedEvent;
import com.ti.uia.globaltimebase.eventthread.ZeroChangedEvent;
import com.ti.uia.globaltimebase.timeline.ClockSettings;
import com.ti.uia.globaltimebase.timeline.EnumClockFormat;
import com.ti.uia.globaltimebase.timeline.SyncPointEvent;
import com.ti.uia.globaltimebase.timeline.Timeline;

import java.util.TreeMap;
import java.util.Vector;

/**
 * Session implements ISession, and is the implemenatation class for the abstract 
 * interface ISession.  Additionally Session expands upon the ISession interface
 * with functionality required internally to the session package, such as use of
 * listeners, etc. in order to implement the ISession interface.
 * 
 * @see ISession
 */
public class Session implements ISessionInternal, IDisposable {

	/**
	 * Vector is synchronized per call, so listeners can be added or removed while other calls run.
	 */
	private Vector<IGlobalTimebaseNowListener> listOfNowEventListeners = 
			new Vector<IGlobalTimebaseNowListener>();
	private Vector<IGlobalTimebaseZeroListener> listOfZeroChangedEventListeners = 
			new Vector<IGlobalTimebaseZeroListener>();

	private TreeMap<String, Timebase> timebasesByName = new TreeMap<String, Timebase>();

	/**
	 * Only decremented on removal and never incremented on creation, so this is not a count of the
	 * timebases held.
	 */
	int numTimebases = 0;

	private EventHandlerThread eventHdlrThread = null;
	private NowChangedEvent nowChangedEvent = null;
	private ZeroChangedEvent zeroChangedEvent = null;

	private String name = "";
	private Timebase wallClockTimebase = null;
	private Timeline wallClockTimeline = null;
	private Timebase masterTimebase = null;
	
	private int refCount = 0;
	/**
	 * When true, events fire on the calling thread instead of being queued on the event handler
	 * thread.
	 */
	private boolean isSingleThreadedUnitTest = false;

	public Session(String sessionName){
		name = sessionName;
		eventHdlrThread = new EventHandlerThread();
		nowChangedEvent = new NowChangedEvent(this);
		zeroChangedEvent = new ZeroChangedEvent(this);
		//The wall clock timebase and its timeline are created implicitly for every session
		wallClockTimebase = this.createTimebase("WallClock", false);
		// Its clock is Java system time at 1000 ticks per second, so a local tick equals one
		// millisecond.
		wallClockTimeline = new Timeline(
				wallClockTimebase, 
				"WallClock",
				new ClockSettings(
						null, EnumClockFormat.JAVASYSTEMTIME, 1000.0, 1, false), 
				false,
				null);
	}

	/**
	 * The base constructor has already run, so the wall clock timebase is always created with the
	 * threaded setting still in force.
	 */
	public Session(String sessionName, boolean isUnitTest){
		this(sessionName);
		isSingleThreadedUnitTest = isUnitTest;
	}
	
	public void registerForNowEvent(IGlobalTimebaseNowListener listener){
		listOfNowEventListeners.add(listener);
	}

	public void unregisterForNowEvent(IGlobalTimebaseNowListener listener){
		listOfNowEventListeners.remove(listener);
	}

	public void registerForZeroChangedEvent(IGlobalTimebaseZeroListener listener){
		listOfZeroChangedEventListeners.add(listener);
	}

	public void unregisterForZeroChangedEvent(IGlobalTimebaseZeroListener listener){
		listOfZeroChangedEventListeners.remove(listener);
	}

	@Override
	public String getName(){
		return name;
	}

	public int getReferenceCount(){
		return refCount;
	}

	public void incrReferenceCount(){
		refCount++;
	}

	public void decrReferenceCount(){
		refCount--;
	}	

	@Override
	public Timebase getTimebase(String timebaseName){
		return timebasesByName.get(timebaseName);
	}

	@Override
	public Timebase createTimebase(String timebaseName, boolean isMasterTimebase ){
		Timebase result = null;
		// A duplicate name leaves the existing timebase untouched and returns null.
		if(timebasesByName.containsKey(timebaseName) == false){
			result = new Timebase(this, timebaseName);
			timebasesByName.put(timebaseName, result);

			//Typically this branch is only for the master timebase
			if(isMasterTimebase){
				setMasterTimebase(result.getName());
			}
			else{
				// A freshly created timebase has no timelines yet, so this branch is skipped for
				// timebases made here.
				Timeline globalTimeline = result.getGlobalTimeline();
				if(globalTimeline != null){
					globalTimeline.setTimebaseGlobalTimeline( getGlobalTimeline() );
				}
			}
		}
		return result;
	}
	
	@Override
	public void removeTimebase(String timebaseName){
		if(timebasesByName.containsKey(timebaseName)){
			timebasesByName.remove(timebaseName);
			numTimebases--;
		}
	}

	@Override
	public void setMasterTimebase(String timebaseName){
		//Set the master
		masterTimebase = getTimebase(timebaseName);
		
		//Synchronize all global timelines beneath the master Global Timeline, if one exists
		if(masterTimebase != null){
			masterTimebase.setIsMasterTimebase(true);
			Timeline globalTimeline = masterTimebase.getGlobalTimeline();
			if(globalTimeline != null){
				// The master's global timeline is the root, so it is correlated to nothing.
				globalTimeline.setTimebaseGlobalTimeline(null);
			}
			
			for (Timebase timebase : timebasesByName.values()) {
				if (timebase != masterTimebase) {
					timebase.setIsMasterTimebase(false);
					Timeline timebaseGlobalTimeline = timebase.getGlobalTimeline();				
					if(timebaseGlobalTimeline != null){
						timebaseGlobalTimeline.setTimebaseGlobalTimeline(globalTimeline);
					}
				}
			}
		}
	}

	@Override
	public Timebase getMasterTimebase(){
		if(masterTimebase == null){
			//If no master has been set, then make one up by selecting who ever is first in the list.  
			setMasterTimebase(((Timebase) timebasesByName.values().toArray()[0]).getName());
		}
		return masterTimebase;
	}

	@Override
	public Timeline getLocalTimeline(String timelineName)
	{
		Timeline result = null;

		for (Timebase timebase : timebasesByName.values()) {
			result = timebase.getTimeline(timelineName);
			if(result != null){ break;}
		}
		return result;
	}

	@Override
	public Timeline getGlobalTimeline(){
		Timeline result = null;
		// May pick a master as a side effect when none is set.
		Timebase masterTimebase = getMasterTimebase();
		if(masterTimebase != null){
			result = masterTimebase.getGlobalTimeline();
		}
		return result;
	}

	@Override
	public long getGlobalNowTickCount(boolean isTicksOffset){
		return getGlobalTimeline().getNowTickCount(EnumTickCountUnits.TICKS, isTicksOffset, null);
	}

	@Override
	public void setGlobalNow( long globalTickCount, boolean isTicksOffset) throws NoSyncPointDataException{
		getGlobalTimeline().setNow(globalTickCount, EnumTickCountUnits.TICKS, isTicksOffset, true, null);
	}

	@Override
	public double getGlobalNowTime(EnumTimeUnits time_units, boolean isTimeOffset){
		return getGlobalTimeline().getNowTime(time_units, isTimeOffset, null);
	}

	@Override
	public void setGlobalNow(double globalTime, EnumTimeUnits time_units, boolean isTimeOffset){
		getGlobalTimeline().setNow(globalTime, time_units, isTimeOffset, true);
	}

	@Override
	public void setGlobalZero( double globalTime, EnumTimeUnits time_units){
		/*
		 * The zero point is set as the next tick based time value given the specified time units.
		 *  This calculation relies on clock settings information
		 */
		long globalLocalTicks = getGlobalTimeline().getTickCount(globalTime, time_units, false, EnumTickCountUnits.TICKS, null);
		getGlobalTimeline().setZero(globalLocalTicks, true);
	}
	
	@Override
	public void setGlobalZero(long zeroTickCount){
		getGlobalTimeline().setZero(zeroTickCount, true);
	}

	@Override
	public double getGlobalZeroTime(EnumTimeUnits time_units){
		return getGlobalTimeline().getZeroTime(time_units, null);
	}

	@Override
	public long getGlobalZeroTickCount(){
		return getGlobalTimeline().getZeroTickCount(EnumTickCountUnits.TICKS, null);
	}
		
	/*
	 * The following methods are to support conversion from wall clock system time to global system
	 * time, and visa versa.
	 */
	@Override
	public  void setWallClockTime(long globalTimeInTicks, long sysTimeInMillis){
		// Each call adds one sync point relating a global tick count to a system time in
		// milliseconds; lookups map between the two.
		wallClockTimeline.addSyncPointEvent(
			new SyncPointEvent(0, sysTimeInMillis, globalTimeInTicks, null),
			false
		);
	}

	/**
	 * getWallClockTime
	 * 		Get the wallclock time (in milliseconds) corresponding to the provided globalTime in ticks,
	 *      based on the wall clock sync point events.
	 * 
	 */
	@Override
	public long getWallClockTime(long globalTimeInTicks, boolean isTicksOffset) throws NoSyncPointDataException{
		long result = 0;
		// The wall clock timeline is created without a correlated global timeline, so conversion
		// fails until one is linked.
		if(wallClockTimeline.getCorrelatedTimeline() == null){
			throw new NoSyncPointDataException("Wall clock timeline has null sessionGlobalTimeline.");
		}
		result = wallClockTimeline.getLocalTickCount(globalTimeInTicks, isTicksOffset) ;
		return result;
	}
	
	public void coalesce(ISession slaveSession, ISession masterSession ) throws InvalidSessionConfigurationException{
		 
		Timebase slaveTimebase = null;

		Session internalSlaveSession = ((Session)slaveSession);
		
		//Locate slave timebase
		for(Timebase timebase : internalSlaveSession.timebasesByName.values()){
			// The slave is the first timebase whose global timeline has no correlated timeline,
			// meaning a root; each timebase needs a global timeline or this throws.
			if(timebase.getGlobalTimeline().getCorrelatedTimeline() == null){
				slaveTimebase = timebase;
				break;
			} 
		}
		
		if(slaveTimebase != null){
			//Now search for the master Timebase, and we use its sessionGlobalTimeline as the correlated timeline
			Session internalMasterSession = (Session)masterSession;
			for(Timebase timebase : internalMasterSession.timebasesByName.values()){
				if(timebase.getGlobalTimeline().getCorrelatedTimeline() == null){
					// Correlating the slave root under the master root puts both sessions on one
					// global time.
					slaveTimebase.getGlobalTimeline().setTimebaseGlobalTimeline( timebase.getGlobalTimeline() );
					break;
				}
			}
		}
		else{
			throw new InvalidSessionConfigurationException("No Slave timebase found with sessionGlobalTimeline == null");
		}
	}
	
	public void split(ISession slaveSession, ISession masterSession ){
		 
		Timebase masterTimebase = null;

		Session internalMasterSession = ((Session)masterSession);
		
		//Locate master timebase
		for(Timebase timebase : internalMasterSession.timebasesByName.values()){
			if(timebase.getGlobalTimeline().getCorrelatedTimeline() == null){
				masterTimebase = timebase;
				break;
			} 
		}
		
		// This variable now refers to the slave session; masterTimebase stays null if the master
		// had no root, and then the comparison below throws.
		internalMasterSession = ((Session)slaveSession);
		//Now search the slave session for the timebase correlated to the master's global timeline, and detach it
		for(Timebase timebase : internalMasterSession.timebasesByName.values()){
			if(timebase.getGlobalTimeline().getCorrelatedTimeline() == masterTimebase.getGlobalTimeline()){
				timebase.getGlobalTimeline().setTimebaseGlobalTimeline( null );
				break;
			}
		}

	}

	@Override
	public  void setNowForOtherTimebases(Timebase caller, long globalNowTickCount){
		// The caller has already updated its own timelines, so it is skipped to avoid a second
		// pass.
		for(ITimebaseInternal otherTimebase : timebasesByName.values()){
			if(otherTimebase != caller){
				otherTimebase.setGlobalNow(globalNowTickCount);
			}
		}
	}


	@Override
	public  void setZeroForOtherTimebases(Timebase caller, long globalZeroTickCount){
		for(ITimebaseInternal otherTimebase : timebasesByName.values()){
			if(otherTimebase != caller){
				otherTimebase.setGlobalZeroFromGlobalTickCount(globalZeroTickCount);
			}
		}
	}

	/**
	 * refresh
	 * 
	 * 		This function is called to ensure that all timelines and timebases are "caught up"
	 *      to the latest configuration.  It refreshes each timebase so that its timelines are
	 * 		linked up to the appropriate global timeline.
	 */
	@Override
	public void refresh(){
		for(Timebase timebase : timebasesByName.values()){
			timebase.refresh();
		}
	}

	public void raiseNowChangedEvent(){
		if(isSingleThreadedUnitTest == false){
			try {
				// Queueing the event lets the thread setting now or zero return before listeners
				// run.
				eventHdlrThread.add(nowChangedEvent);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		else{
			fireNowChangedEvent();
		}
	}

	
	public void fireNowChangedEvent(){
		//Use the vector class to add and or remove listeners, etc.
		for(IGlobalTimebaseNowListener listener : new Vector<IGlobalTimebaseNowListener>(listOfNowEventListeners)){
			listener.onTimebaseNowChanged(this);
		}
	}

	public void raiseZeroChangedEvent(){
		if(isSingleThreadedUnitTest == false){
			try {
				eventHdlrThread.add(zeroChangedEvent);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		else{
			fireZeroChangedEvent();
		}
	}

	public void fireZeroChangedEvent(){
		//Use the vector class to add and or remove listeners, etc.
		for(IGlobalTimebaseZeroListener listener : new Vector<IGlobalTimebaseZeroListener>(listOfZeroChangedEventListeners)){
			listener.onTimebaseZeroChanged(this);
		}
	}


	public boolean isDisposed()
	{
		return isDisposed;
	}
	
	private volatile boolean isDisposed = false;
	
	@Override
	public synchronized void dispose()
	{
		// Repeated calls do nothing, since the flag is checked and set under the monitor.
		if(isDisposed == false)
			{
			isDisposed = true;
			
			this.listOfNowEventListeners.clear();
			this.listOfZeroChangedEventListeners.clear();
			for(Timebase timebase : this.timebasesByName.values())
			{
				timebase.dispose();
			}
			this.timebasesByName.clear();
			// Stops the event handler thread, so events raised after dispose are not delivered.
			this.eventHdlrThread.cancel();
			}
	}
}
