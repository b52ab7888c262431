/*
 * Holds a named time domain's clock settings and maps raw times into it by a linear scale plus
 * offset, with defaults that leave times unchanged.
 */
package com.ti.uia.time;

public class TimeDomain {
		
	String name;
	long clockFrequency = 0;
	long clockPerTick = 1;
	double scalingFactor = 1.0;
	long offset = 0;
	
	/**
	 * Multiplies in double and then truncates toward zero, so time 3 with scaling 1.5 and offset
	 * 10 gives 14. Clock frequency and clock per tick are not used here.
	 */
	public long convert(long time) {
		return (long)(time * scalingFactor + offset);
	}
	
	public TimeDomain(String name) {
		setName(name);
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public long getClockFrequency() {
		return clockFrequency;
	}
	
	public void setClockFrequency(long clockFrequency) {
		this.clockFrequency = clockFrequency;
	}
	
	public long getClockPerTick() {
		return clockPerTick;
	}
	
	public void setClockPerTick(long clockPerTick) {
		this.clockPerTick = clockPerTick;
	}
	
	public double getScalingFactor() {
		return scalingFactor;
	}
	
	public void setScalingFactor(double scalingFactor) {
		this.scalingFactor = scalingFactor;
	}
	
	public long getOffset() {
		return offset;
	}
	
	public void setOffset(long offset) {
		this.offset = offset;
	}
}
