package com.ti.uia.globaltimebase;

import com.ti.uia.globaltimebase.session.IDisposable;
import com.ti.uia.globaltimebase.timeline.EnumClockFormat;
import com.ti.uia.globaltimebase.timeline.Timeline;

/**
 * The interface for a Timebase object.
 * <p>
 */
public interface ITimebase extends IDisposable {
    /** @return The Name of the Timebase */
    String getName();

    /** @param timebaseName the new name of the Timebase */
    void setName(String timebaseName);

    /** Create a Timeline given a clock description.
     * @param timelineName the name for the returned timeline
     * @param clockFormat the clock format that used on this timeline.
     * For upload timelines, use EnumClockFormat.UPLOAD_TIMELINE
     * For global timelines, use EnumClockFormat.GLOBAL_TIMELINE
     * @param clockTickFrequency the clock's tick frequency
     * @param newNow the current tick count of the timeline
     * @param addToTimeBase true means the timeline is added (by the method) to
     * the list of timelines in the timebase
     * @return the new Timeline
     * @throws TimelineNameAlreadyInUseException
     * @postcond a Timeline with the given name and clocks has been returned
     */
    public Timeline createTimeline(
            final String timelineName,
            final EnumClockFormat clockFormat,
            final double clockTickFrequency,
            final long newNow,
            final boolean addToTimeBase)
                    throws TimelineNameAlreadyInUseException;


    /** Create a Timeline of the given timeline name.
     * This method is used when we do not know the clock speed.
     * @param timelineName the name for the returned timeline
     * @param addToTimeBase true means the timeline is added (by the method) to
     * the list of timelines in the timebase
     * @return the new Timeline
     */
    public Timeline createTimeline(
            final String timelineName,
            final boolean addToTimeBase)
                    throws TimelineNameAlreadyInUseException;

    /** Given a timeline name, return the timeline within this timebase with
     * the given name */
    public Timeline getTimeline(final String timelineName);


    // Return the GlobalTimeline
    public Timeline getGlobalTimeline();
    
     /** Add a Timeline to this timebase 
      * @param newTimeline the Timeline to add
     * @throws TimelineNameAlreadyInUseException 
      */
    public void addTimeline(final Timeline newTimeline)
            throws TimelineNameAlreadyInUseException ;

    /** Remove a Timeline from this timebase */

    public void removeTimeline (final Timeline timelineToBeRemoved);


    /**
     * @return indicate if this timebase is the master timebase.
     */
    boolean isMasterTimebase();

    /**
     * This sets the isMasterTimebase while it is in refresh mode 
     * @param isMaster	A flag to indicate if this timebase is the master timebase.
     */
    void setIsMasterTimebase(boolean isMaster);
}
