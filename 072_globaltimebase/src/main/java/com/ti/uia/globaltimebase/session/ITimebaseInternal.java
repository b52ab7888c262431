package com.ti.uia.globaltimebase.session;

import com.ti.uia.globaltimebase.ITimebase;
import com.ti.uia.globaltimebase.NoSyncPointDataException;
import com.ti.uia.globaltimebase.timeline.Timeline;

/**
 * Package-internal timebase operations the session uses to keep timebases in step through the
 * shared global tick count.
 */
interface ITimebaseInternal extends ITimebase{
	/**
	 * setNow
	 * 		For the provided Timeline, set the now value then update all other Timelines within this Timebase
	 * 		to match.
	 * 
	 * 	@param localTimeline - the timeline whose tick count is given
	 */
	public void setNow(Timeline localTimeline, long nowTimestamp, boolean isTicksOffset) throws NoSyncPointDataException;
	
	/**
	 * Takes a tick count local to the given timeline; when that timeline is null, the value is
	 * used as a global tick count as it stands.
	 */
	public void setGlobalZeroFromLocalTickCount(Timeline localTimeline, long zeroOffsetInTicks);
	public void setGlobalZeroFromGlobalTickCount(long globalTickCount);
	
	/**
	 * Realigns every timeline in this timebase to a global tick count.
	 */
	public void setGlobalNow(long globalTickCount);
	public void refresh();
}
