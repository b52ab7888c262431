package com.ti.uia.globaltimebase.timeline;

import com.ti.uia.globaltimebase.EnumTimeUnits;

/**
 * Defines the minimum, maximum and nominal time values from some reference time
 */
public class MinMaxTime
{

    
    public MinMaxTime(double minTime, double nominalTime, double maxTime, EnumTimeUnits timeUnits)
    {
        this.min = minTime;
        this.nominal = nominalTime;
        this.max = maxTime;
        this.units = timeUnits;
    }
    public MinMaxTime()
    {
        this.min = 0.0;
        this.nominal = 0.0;
        this.max = 0.0;
        this.units = EnumTimeUnits.SECONDS;
    }

    /**
     * The minimum of the range of time
     */
    public double min;
    
    /**
     * The nominal of the range of time
     */
    public double nominal;
    
    /**
     * The maximum of the range of time
     */
    public double max;
    
    /**
     * The units of time used to express the time values
     */
    public EnumTimeUnits units;
    
    /**
     * Same as the tick version, in double precision: min 1.5 with nominal 2.0 gives 0.5.
     */
    public double getMinDelta() 
    {
        return nominal - min;
    }
    
    /**
     * Example: nominal 2.0 with max 2.25 gives 0.25.
     */
    public double getMaxDelta() 
    {
        return max - nominal;
    }
}
