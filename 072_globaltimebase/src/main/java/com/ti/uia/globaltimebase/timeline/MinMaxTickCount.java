package com.ti.uia.globaltimebase.timeline;

import com.ti.uia.globaltimebase.EnumTickCountUnits;

/**
 * Defines the minimum, maximum and nominal tick count values from some reference time
 */
public class MinMaxTickCount
{

    
    public MinMaxTickCount(long minTickCount, long nominalTickCount, long maxTickCount, EnumTickCountUnits tickCountUnits)
    {
        this.min = minTickCount;
        this.nominal = nominalTickCount;
        this.max = maxTickCount;
        this.units = tickCountUnits;
    }
    public MinMaxTickCount()
    {
        this.min = 0L;
        this.nominal = 0L;
        this.max = 0L;
        this.units = EnumTickCountUnits.TICKS;
    }

    /**
     * The minimum of the range of time
     */
    public long min;
    
    /**
     * The nominal of the range of time
     */
    public long nominal;
    
    /**
     * The maximum of the range of time
     */
    public long max;
    
    /*The units used to express the tick count values
     */
    public EnumTickCountUnits units;

    /**
     * Example: min 90 with nominal 100 gives 10. The result is negative if min exceeds nominal,
     * and no ordering of the three values is enforced.
     */
    public long getMinDelta() 
    {
        return nominal - min;
    }
    
    /**
     * Example: nominal 100 with max 115 gives 15.
     */
    public long getMaxDelta() 
    {
        return max - nominal;
    }

}
