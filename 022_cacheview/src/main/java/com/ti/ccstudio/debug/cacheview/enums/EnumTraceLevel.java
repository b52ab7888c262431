/*
 * Trace levels with integer codes from 0 (NONE) to 7 (OBJECT_LIFECYCLE); fromInt maps a code back
 * to its level.
 */
package com.ti.ccstudio.debug.cacheview.enums;

public enum EnumTraceLevel
{
	NONE(0),
	ERRORS(1),
	WARNINGS(2),
	TRANSACTIONS(3),
	EVENTS(4),
	INFO(5),
	VERBOSE(6),
	OBJECT_LIFECYCLE(7);
	
	/**
	 * The NONE initial value is never returned for an unmatched code; fromInt(8) or fromInt(-1)
	 * throws instead.
	 */
	public static EnumTraceLevel fromInt(int value)
	{
		EnumTraceLevel result = NONE;
		for (EnumTraceLevel trcLevel : EnumTraceLevel.values()) {
			if (trcLevel.getInt() == value) {
				result = trcLevel;
				return result;
			}
		}
		throw new IndexOutOfBoundsException(
		           "EnumTraceLevel.fromInt():"
					+"Invalid integer value for CacheView.EnumTraceLevel");
	}
	
	int traceLevel;
	EnumTraceLevel(int value) {
		traceLevel = value;
	}
	
	public int getInt() {
		return traceLevel;
	}
}
