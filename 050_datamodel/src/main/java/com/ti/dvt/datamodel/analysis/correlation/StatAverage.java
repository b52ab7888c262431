package com.ti.dvt.datamodel.analysis.correlation;

import com.ti.dvt.datamodel.core.FloatingPoint;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.ULong;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

// Running average of the added samples
public class StatAverage extends Number implements IDataField {

	  /**
	   * Held as an object; copy and clone copy its value, so a later Add on either average leaves
	   * the other's count alone.
	   */
	  private ULong n;          // sample count
	  private double ave = 0;  // average
	  
	  /**
	   * Only refreshed by GetTotal; until then it holds its last value, which is also what gets
	   * written out.
	   */
	  private final FloatingPoint total;   // filled by GetTotal

	  public StatAverage() {
	    n = new ULong(0L);
	    total = new FloatingPoint(0.0);
	  }

	  /**
	   * Add a sample and update the running average.
	   * 
	   * @param value the new sample
	   */
	  public void Add(Number value) {
		    // update the sum before the count
		    ave = ((value.doubleValue() + n.doubleValue() * ave));
		    // update the count
		    n.setLong(n.longValue() + 1);
		    // division
		    ave /= n.doubleValue();
	  }

	  @Override
      
	  public int intValue() {
	    return (int)ave;
	  }

	  @Override
	  public long longValue() {
		  return (long)ave;
	  }

	  @Override
	  public float floatValue() {
		  return (float)ave;
	  }

	  @Override
	  public double doubleValue() {
		  return ave;
	  } 
	
  public void copy(IDataField src){
	  ave = ((StatAverage)src).ave;
	  n.copy(((StatAverage)src).n);   // copies the count into this average's own object
  }
  
  public int compareTo(Object other) {
	    // Plain subtraction; NaN on either side counts as equal.
	    double x = ave - ((StatAverage)other).ave;
	    if (x < 0) return -1;
	    if (x > 0) return 1;
	    return 0;
  }

  public Object clone(){
    StatAverage retVal = new StatAverage();
    retVal.ave = ave;
    retVal.n.copy(n);
    return retVal;
  }

@Override
public void readExternal(DataInputStream s) throws ClassNotFoundException, IOException {
	n.readExternal(s);
    ave = s.readDouble();
    total.readExternal(s);
}

@Override
public void writeExternal(DataOutputStream s) throws IOException {
	n.writeExternal(s);
    s.writeDouble(ave);
    total.writeExternal(s);
}

@Override
public void readExternal(ByteBuffer s) {
	n.readExternal(s);
    ave = s.getDouble();
    total.readExternal(s);
}

@Override
public void writeExternal(ByteBuffer s) {
	n.writeExternal(s);
    s.putDouble(ave);
    total.writeExternal(s);		
}

@Override
public void readExternal(ByteBuffer s, int index) {
	n.readExternal(s, index);
	// Layout is count, then 8 bytes of average, then total; getStorageSize follows the same order.
	index += n.getStorageSize();
    ave = s.getDouble(index);
    index += 8;
    total.readExternal(s, index);
}

@Override
public void writeExternal(ByteBuffer s, int index) {
	n.writeExternal(s, index);
	index += n.getStorageSize();
    s.putDouble(index, ave);
    index += 8;
    total.writeExternal(s, index);
}

@Override
public int getStorageSize() {
	return n.getStorageSize()+8+total.getStorageSize();
}

@Override
public int getStorageSizeExternal(ByteBuffer s,int index)
{
	return this.getStorageSize();
}

@Override
public String toString() {
	return String.valueOf(ave);
}
    
	public ULong GetCount()
	{
		return n;
	}

	public FloatingPoint GetTotal()
	{
		// Rebuilt from the average, so it may differ slightly from the exact sum of samples.
		total.assign(ave * n.doubleValue());
		return total;
	}  
	
}
