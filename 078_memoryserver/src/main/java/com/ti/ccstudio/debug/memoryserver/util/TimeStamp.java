package com.ti.ccstudio.debug.memoryserver.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The time an action started and, once completed, how long it took.
 */
public class TimeStamp {

	/**
	 * nanoTime is used for durations because it is monotonic; the wall clock only labels the
	 * start.
	 */
	private final long startNanos = System.nanoTime();
	private final long wallclockMillis = System.currentTimeMillis();
	private long endNanos = -1;

	/**
	 * Marks the action complete.
	 */
	public void completed() {
		endNanos = System.nanoTime();
	}

	/**
	 * @return the milliseconds from the start to completion, or to now while not completed
	 */
	public long getElapsedTimeInMilliseconds() {
		long end = endNanos < 0 ? System.nanoTime() : endNanos;
		// Integer division truncates: 1.9 ms reports as 1.
		return (end - startNanos) / 1000000L;
	}

	/**
	 * @return the wall-clock time of the start, as date and time to the millisecond
	 */
	public String getWallclockTime() {
		// A new format is made for each call because SimpleDateFormat is not thread-safe; local
		// time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(wallclockMillis)); //$NON-NLS-1$
	}
}
