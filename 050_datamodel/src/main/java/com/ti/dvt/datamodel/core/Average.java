package com.ti.dvt.datamodel.core;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Implements an Average field type.
 */
public class Average extends Number implements IDataField
{
	private ULong n;
	private double ave = 0;
	private final FloatingPoint total;
		
	/** Constructs a null average.
	 */
	public Average()
	{
		n = new ULong(0);
		total=new FloatingPoint((double)0);
	}
	
	/** Adds a value to the running average
	 * @param value The amount to average.
	 */
	public void Add(Number value) {
		// Running mean: with ave 2 over n 3, adding 6 gives (6 + 3*2)/4 = 3.
		ave = value.doubleValue() + n.doubleValue()*ave;
		n.setLong(n.longValue()+1);
		ave /= n.doubleValue();
	}
	
	/** Adds a value to the running average without incrementing the count. 
	 * @param value The amount to average.
	 */
	public void AddPartial(Number value) {
		// The count is not raised, so the value is weighed as if it replaced one sample; with n at
		// zero this divides by zero.
		ave = value.doubleValue() + n.doubleValue()*ave;
		ave /= n.doubleValue();
	}	
	
	public long 	longValue() { return (long)ave; }
	public double 	doubleValue() { return ave; }
	public float 	floatValue() { return (float)ave; }
	public int 		intValue() { return (int)ave; }

	public int compareTo(Object arg0) {
		double x = ave - ((Average)arg0).ave;
		if (x<0) return -1;
		else if (x>0) return 1; 
		else return 0;
	}

	public void copy(IDataField src) {
		ave = ((Average)src).ave;
		// The count is copied into this average's own count object, so later Add calls on either
		// average leave the other's count alone.
		n.copy(((Average)src).n);		
	}

	public Object clone() {
		Average retVal = new Average();
		retVal.ave = this.ave;
		retVal.n.copy(this.n);
		return retVal;
	}
	
	@Override
	public String toString() {
		return String.valueOf(ave);
	}

	/** Gets the number of elements used in the current average 
	 *  @return The number of elements used in generating the current average.
	 */
	public ULong GetCount() { return n; }
	
	/** Gets the accumulated total used in generating the current average 
	 * @return Returns the accumulated total it self.
	 */
	public FloatingPoint GetTotal() 
	{ 
		// Total is derived from the mean and count, so it can differ from the exact sum by
		// rounding.
		total.assign(ave*n.doubleValue()); 
		return total;
	}
	
	public void readExternal(DataInputStream s) throws ClassNotFoundException, IOException
	{
		n.readExternal(s);
		ave = s.readDouble();
		total.readExternal(s);
	}

	public void writeExternal(DataOutputStream s) throws IOException
	{
		n.writeExternal(s);
		s.writeDouble(ave);
		total.writeExternal(s);
	}

	public void readExternal(ByteBuffer s)
	{
		n.readExternal(s);
		ave = s.getDouble();
		total.readExternal(s);
	}

	public void writeExternal(ByteBuffer s)
	{
		n.writeExternal(s);
		s.putDouble(ave);
		total.writeExternal(s);
	}
	
	public void readExternal(ByteBuffer s, int index) 
	{
		n.readExternal(s,index);
		// Layout is count, then 8 bytes for the mean as a double, then the total, matching
		// getStorageSize.
		index += n.getStorageSize();
		ave = s.getDouble(index);
		index += 8;
		total.readExternal(s, index);
	}

	public void writeExternal(ByteBuffer s, int index) 
	{
		n.writeExternal(s,index);
		index += n.getStorageSize();
		s.putDouble(index,ave);
		index += 8;
		total.writeExternal(s, index);	
	}

	public int getStorageSize()
	{
		return n.getStorageSize() + 8 + total.getStorageSize();
	}

	public int getStorageSizeExternal(ByteBuffer s, int index) 
	{
		return getStorageSize();
	}
}
