package com.ti.uia.globaltimebase;

/**
 * Public interface for the Global Timebase Session.  Used by business logic
 * to register for Global Now Events, read the Global Timebase and write
 * the Global Timebase.
 * <p>
 */
public interface ISession {
    /********************************************************
     * getName
     ********************************************************/
    /** @return the name of this session */
    public String getName();

    /********************************************************
     * registerForNowEvent
     ********************************************************/
    /** Adds a IGlobalTimebaseNowListener to the list of registered
     * IGlobalTimebaseNowListeners.  Note that this won't add the listener if
     * it is already in the list.
     *
     * @param IOnNowListener The IGlobalTimebaseNowListener to register
     */
    public void registerForNowEvent
    (IGlobalTimebaseNowListener IOnNowListener);

    /********************************************************
     * UnregisterForNowEvent
     ********************************************************/
    /** Removes the specified IGlobalTimebaseNowListener from the list of
     * registered IGlobalTimebaseNowListeners.
     *
     * @param IOnNowListener The IGlobalTimebaseNowListener to unregister
     */
    public void unregisterForNowEvent
    (IGlobalTimebaseNowListener IOnNowListener);

    /********************************************************
     * registerForZeroChangedEvent
     ********************************************************/
    /** Adds a IGlobalTimebaseZeroListener to the list of registered
     * IGlobalTimebaseZeroListeners.  Note that this won't add the listener if
     * it is already in the list.
     *
     * @param iOnZeroListener The IGlobalTimebaseZeroListener to register
     */
    public void registerForZeroChangedEvent
    (IGlobalTimebaseZeroListener iOnZeroListener);

    /********************************************************
     * unregisterForZeroChangeEvent
     ********************************************************/
    /** Removes the specified IGlobalTimebaseZeroListener from the list of
     * registered IGlobalTimebaseZeroListeners.
     *
     * @param iOnZeroListener The IGlobalTimebaseZeroListener to unregister
     */
    public void unregisterForZeroChangedEvent
    (IGlobalTimebaseZeroListener iOnZeroListener);

    /********************************************************
     * getTimebase
     ********************************************************/
    /**
     * @param name - The timebase identifier to get
     * @return - The ITimebase instance, or null if timebase not found
     */
    public ITimebase getTimebase(String name);

    /********************************************************
     * setMasterTimebase
     ********************************************************/
    /**
     * Set the master timebase.
     * @param masterTimebaseRequest - The Timebase to make the master
     */
    public void setMasterTimebase(
            String masterTimebaseRequest);

    /********************************************************
     * getMasterTimebase
     ********************************************************/
    /**
     * @return - The master timebase for this session
     */
    public ITimebase getMasterTimebase();

    /********************************************************
     * createTimebase
     ********************************************************/
    /**
     * @param name - The name of the timebase to create
     * @param defaultMaster - If true, and there are no master
     *                      timebases defined, make the newly created
     *                      timebase the master timebase
     * @return the newly created timebase structure, or null if the
     *         Timebase Name is already in use.
     */
    public ITimebase createTimebase(
            String name,
            boolean defaultMaster);

    /********************************************************
     * removeTimebase
     ********************************************************/
    /** This will remove the given timebase and all timelines
     * and syncpoints associated with the timebase.
     * @param timebaseName The name of the Timebase to remove
     */
    public void removeTimebase
    (String timebaseName);

    /********************************************************
     * getLocalTimeline
     ********************************************************/
    /** Get the local timeline with the specified name.
     * @param timelineName The name of the Timeline to get
     * @return an ITimeline if found.  null if the timeline could not be found.
     */
    public ITimeline getLocalTimeline(final String timelineName);

    /********************************************************
     * getGlobalTimeline
     ********************************************************/
    /** Get the global Timeline associated with this Session.
     * @return an ITimeline for the Global Timeline.
     */
    public ITimeline getGlobalTimeline();

    /********************************************************
     * getGlobalNowTickCount
     ********************************************************/
    /**
     * @param wallClock indicates if the global now is returned as
     * the value on the master timeline or the value on the wall clock
     * timeline.
     * @return Returns the NOW tick count for the global timebase.
     * This method returns this Session's global "now" time in
     * tick counts.  Note that the tick counts are relative to
     * the timebase's clock.
     */
    public long getGlobalNowTickCount
    (boolean wallClock);

    /********************************************************
     * setGlobalNowTickCount
     ********************************************************/
    public void setGlobalNow
    (long globalNow, boolean wallClock) throws NoSyncPointDataException;

    /********************************************************
     * getGlobalNowTime
     ********************************************************/
    /** This method returns this Session's global "now" time in the
     * specified time units.
     * @param timeUnits The units to return the global now time value in
     * @return a double for the global now time
     */
    public double getGlobalNowTime
    (EnumTimeUnits timeUnits,
            boolean  wallClock);

    /********************************************************
     * setGlobalNowTime
     ********************************************************/
    /** This method sets the global "now"
     * @param globalNowTime The time in the specified timeUnits
     * @param timeUnits The time units of the globalNowTime
     * @param wallClock will set the now depending on the timeline chosen
     * by the user, wall clock or master timeline boolean for the master timeline.
     */
    public void setGlobalNow
    (double        globalNowTime,
            EnumTimeUnits timeUnits,
            boolean       wallClock);

    /********************************************************
     * setGlobalZero
     ********************************************************/
    /** This method sets the Global Zero to the specified time
     * @param globalZeroTime The time in the specified units
     * @param timeUnits The units of the specified globalZeroTime value
     */
    public void setGlobalZero
    (double globalZeroTime, EnumTimeUnits timeUnits);

    /********************************************************
     * setGlobalZero
     ********************************************************/
    /** This method sets the Global Zero tick count to the specified value
     * @param globalZeroTickCount The tick count units of the master timebase
     */
    public void setGlobalZero
    (long        globalZeroTickCount);

    /********************************************************
     * getGlobalZeroTime
     ********************************************************/
    /** This method returns the current value of the Global Zero.
     *  Each Session maintains a Global Zero value.
     * @param timeUnits The time units to return the Global Zero in.
     * @return a double for the time in the time units.
     */
    public double getGlobalZeroTime
    (EnumTimeUnits timeUnits);

    /********************************************************
     * getGlobalZeroTickCount
     ********************************************************/
    /** This method returns the current value of the Global
     * Zero in tick count units for the master timebase.
     * Each Session maintains a Global Zero value.
     * @return a 64-bit long that represents Global Zero in
     * terms of the tick count units of the master timebase.
     */
    public long getGlobalZeroTickCount();

    /********************************************************
     * setWallClockTime
     ********************************************************/
    /**
     * This will set the wall clock time and wall clock ticks in the Session.
     * This information is used when calculating real wall clock time of events
     * captured in other timelines.
     * 
     * @param wallClockTime - The wall clock system time
     * @param wallClockTicks - The corresponding system ticks
     */
    public void setWallClockTime(
            long wallClockTime,
            long wallClockTicks);
    
    /********************************************************
     * getWallClockTime
     ********************************************************/
    /**
     * This will get the wall clock time given a ticks time.
     * This information is used when calculating real wall clock time of events
     * captured in other timelines.
     *
     * @param ticksTime        ticks time to calculate system walltime on
     * @param ticksAreValidated If ticksTime is validated it will be converted to System time
     *
     * @return time correlated through the given ticksTime
     *
     * @throws NoSyncPointDataException If there is no SyncPoint data to
     * correlate the ticks time with.
     */
    public long getWallClockTime(
            final long    ticksTime,
            final boolean ticksAreValidated)
                    throws NoSyncPointDataException;

    /********************************************************
     * coalesce
     ********************************************************/
    /** Coalesce sessionX with this session and sessionY with this
     * session.  This method will be called when a user requests
     * that two ambient timebases are to be coalesced.
     * The correlated properties of the session will be based on
     * the timebase in sessionX.  After the coalesce, the
     * ambient timelines on the two previously ambient timebases
     * will reside on the resultant session's (this session) ambient
     * timebase.  All SyncPoints of the once sessionY timebase will
     * be coalesced with the resultant session's timebase.  The
     * once sessionY session will be reduced to only a global timeline
     * and discarded.
     * @param sessionX The low ID session to coalesce with.
     * @param sessionY The high ID session to coalesce with.
     * @throws InvalidSessionConfigurationException If the sessionX
     * correlated timebase does not have timelines with at least 1
     * SyncPoint associated with them.
     */
    public void coalesce
    (ISession sessionX, ISession sessionY)
            throws InvalidSessionConfigurationException;

    /********************************************************
     * split
     ********************************************************/
    /** Split this session into sessionX and sessionY.  This
     * method will be received by this session as a result
     * of timebase(s) from once sessionX and sessionY (prior
     * to the coalesce) diverge.  It is assumed that only two
     * timebases that used to be on this session are now split
     * and these two timebases will become sessionX and sessionY.
     * The resultant sessionX timebase will be this session.
     * @param sessionX The timebase that is becoming the resultant
     * surviving session (this session).
     * @param sessionY The divergent session that needs to be
     *                 build up.
     */
    public void split
    (ISession sessionX, ISession sessionY);

    /********************************************************
     * refresh
     ********************************************************/
    public void refresh();
}
