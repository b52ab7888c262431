package com.ti.uia.globaltimebase.timeline;

/**
 * Describes the format of a timeline's clock ticks.
 * 
 */
public enum EnumClockFormat 
{
    /**
     * The integer codes are what getInt and fromInt exchange; changing them changes the mapping.
     */
    TICKS(0),          // Clock ticks
    JAVASYSTEMTIME(1), // Java system time
    CUSTOM(2);         // Custom format
    
    //--------------------------------------------------------------------------------
    // Methods
    //--------------------------------------------------------------------------------
    
    // Constructor
    private EnumClockFormat(int value) 
    {
		clockFormat = value;
	}

    /**
     * Returns the integer value of the enum
     */
	public int getInt()
    {
        return clockFormat;
    }

    /**
     * Converts an integer to it's enum format.
     */
    public static EnumClockFormat fromInt(int value)
    {
        // Any value with no matching constant throws IndexOutOfBoundsException rather than
        // defaulting to TICKS.
        EnumClockFormat result = TICKS;
        
        for(EnumClockFormat format : EnumClockFormat.values())
        {
            if(format.getInt() == value)
            {
                result = format;
            	return result;
            }
        }
        
        throw new IndexOutOfBoundsException("EnumClockFormat.fromInt():Invalid integer value for EnumClockFormat");
    }
    
    int clockFormat = 0;
}
