package com.ti.ccstudio.debug.mptv.enums;

/**
 * enum EnumTraceLevel:
 */
public enum EnumTraceLevel{
	
	/**
	 * The levels are numbered 0 to 7 and rise with detail, so a level includes everything that has
	 * a lower number.
	 */
	NONE(0), ERRORS(1), WARNINGS(2), TRANSACTIONS(3), EVENTS(4), INFO(5), VERBOSE(6), OBJECT_LIFECYCLE(7);
	int traceLevel;
	
	/**
	 * fromInt: Converts an integer to an enum constant.
	 * @param value
	 * @return
	 */
	public static EnumTraceLevel fromInt(int value){
		EnumTraceLevel result = NONE;
		for(EnumTraceLevel traceLevel : EnumTraceLevel.values()){
			if (traceLevel.getInt() == value ){
				result = traceLevel;
				return result;
			}
		}
		// There is no fallback value. Any integer outside 0 to 7 throws an exception.
		throw new IndexOutOfBoundsException("EnumTraceLevel.fromInt():Invalid integer value for CacheView.EnumTraceLevel");
	}
	
	/**
	 * Constructor
	 * @param value : Initial value of this constant
	 */
	EnumTraceLevel(int value){
		traceLevel = value;
	}
	
	/**
	 * Method getInt: 
	 * @return The integer value associated with a given enum constant
	 */
	public int getInt(){
		return traceLevel;
	}
}
