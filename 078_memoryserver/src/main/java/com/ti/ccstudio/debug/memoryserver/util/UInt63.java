package com.ti.ccstudio.debug.memoryserver.util;

/**
 * Unsigned 63-bit values kept in a long.
 */
public final class UInt63 {

	public static final long MAX_VALUE = Long.MAX_VALUE;

	private UInt63() {
	}

	/**
	 * @param value a signed value
	 * @return the value with its sign bit cleared
	 */
	public static long getFromSignedLong(long value) {
		// -1 gives Long.MAX_VALUE, and Long.MIN_VALUE gives 0.
		return value & MAX_VALUE;
	}
}
