package com.ti.dvt.datamodel.metadata.time;

/** Unit of the time stamps a source delivers.
 */
public enum TimeUnit {
	/**
	 * TICKS has no fixed length in this enum; the other units are fixed fractions of a second.
	 */
	TICKS,
	NANOSECONDS,
	MICROSECONDS,
	MILLISECONDS,
	SECONDS
}
