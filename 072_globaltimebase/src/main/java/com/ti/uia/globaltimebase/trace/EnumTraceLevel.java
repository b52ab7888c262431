package com.ti.uia.globaltimebase.trace;

public enum EnumTraceLevel
{
	/**
	 * No trace messages will be logged
	 */
	NONE(0),
	/**
	 * Error messages will be logged
	 */
	ERRORS(1),
	/**
	 * Error and warning messages will be logged
	 */
	WARNINGS(2),
	/**
	 * Error, warning and transaction messages will be logged
	 */
	TRANSACTIONS(3),
	/**
	 * Error, warning, transaction, and Event messages will be logged
	 */
	EVENTS(4),
	/**
	 * Error, warning, transaction, event and informative messages will be logged
	 */
	INFO(5),
	/**
	 * Error, warning, transaction, event, info, and verbose messages will be logged
	 */
	VERBOSE(6),
	/**
	 * Object Lifecycle messages will be logged
	 */
	OBJECT_LIFECYCLE(7);
	
	EnumTraceLevel(int value)
	{
		level = value;
	}
		
	/**
	 * Set once per constant from its constructor argument. The values 0 to 7 follow declaration
	 * order, so ordinal() and compareTo agree with getInt().
	 */
	int level = 0;
	
	public int getInt()
	{
		return level;
	}
	
    /**
     * Maps a stored integer back to its constant by linear search over the eight values.
     */
    public static EnumTraceLevel fromInt(int value)
    {
    	EnumTraceLevel result = NONE;
        for (EnumTraceLevel level : EnumTraceLevel.values())
        {
            if (level.getInt() == value)
            {
            	result = level;
            	return result;
            }
        }
        // Any value outside 0 to 7 throws instead of falling back to NONE, so the initial NONE is
        // never returned.
        throw new IndexOutOfBoundsException("EnumTraceLevel.fromInt():Invalid integer value for MemoryServer.EnumTraceLevel");
    }


}
