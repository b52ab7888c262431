package com.ti.dvt.datamodel.core;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Holds a 64-bit signed value together with a validity state from Numeric. Sentinel values mark
 * the uninitialized and divide-by-zero states.
 */
public class LongInt extends Numeric implements IDataField {

	protected long value;

	/**
	 * Default constructor, creates an "uninitialized" LongInt
	 */
	public LongInt() {
		this.setUninitialized();
	}

	/**
	 * DataType constructor
	 * 
	 * @param i
	 *            initial value
	 */
	public LongInt(long i) {
		value = i;
		setValidNumber();
	}

	public void setLong(long i) {
		value = i;
		setValidNumber();
	}

	/**
	 * Get as double
	 * 
	 * @return Value as a double
	 */
	public double doubleValue() {
		return value;
	}

	/**
	 * Get as float
	 * 
	 * @return Value as a float
	 */
	public float floatValue() {
		return value;
	}

	/**
	 * Get as int
	 * 
	 * @return value as an int
	 */
	public int intValue() {
		// Truncates to the low 32 bits, so values outside the int range wrap around.
		return (int) value;
	}

	public long longValue() {
		return value;
	}

	public void copy(IDataField src) {
		// A source that is not a LongInt is ignored, leaving this field unchanged.
		if (!(src instanceof LongInt))
			return;
		this.value = ((LongInt) src).value;
		super.copy(src);
	}

	public Object clone() {
		// Always create a new object and copy to it
		LongInt retVal = new LongInt();
		retVal.copy(this);
		return retVal;
	}

	/**
	 * Compare two objects, return -1 if this is less than o, 0 if o is equal to
	 * this, +1 if this is greater than o; throw ClassCastException if objects
	 * are not of the same type
	 * 
	 * @param o
	 *            object to compare with
	 * @return comparison result
	 */
	@SuppressWarnings("unchecked")
	public int compareTo(Object o) {
		// Invalid values sort below valid ones, and two invalid values compare equal. The cast
		// throws ClassCastException for any other type.
		if (!isValidNumber() && !((LongInt) o).isValidNumber())
			return 0;
		else if (isValidNumber() && ((LongInt) o).isValidNumber()) {
			// The subtraction can overflow for operands far apart, for example Long.MAX_VALUE
			// minus -1, which reverses the sign of the result.
			long result = this.value - ((LongInt) o).value;
			return (result < 0) ? -1 : (result > 0) ? 1 : 0;
		} else if (isValidNumber())
			return 1;
		else
			return -1;
	}

	public String toString() {
		if (isValidNumber())
			return String.valueOf(value);
		else
			return super.toString();
	}

	public void setUninitialized() {
		super.setUninitialized();
		value = Long.MIN_VALUE;
	}

	public void setDivideByZero() {
		super.setDivideByZero();
		value = Long.MAX_VALUE;
	}

	public void readExternal(DataInputStream s)
			throws java.lang.ClassNotFoundException, java.io.IOException {
		value = s.readLong();
		state = s.readByte();
	}

	public void writeExternal(DataOutputStream s) throws java.io.IOException {
		s.writeLong(value);
		s.writeByte(state);
	}

	public void readExternal(ByteBuffer s) {
		value = s.getLong();
		state = s.get();
	}

	public void writeExternal(ByteBuffer s) {
		s.putLong(value);
		s.put(state);
	}

	/**
	 * index is a local copy, so the caller's position is not advanced. The state byte sits at
	 * offset 8, after the long.
	 */
	public void readExternal(ByteBuffer s, int index) {
		value = s.getLong(index);
		index += 8;
		state = s.get(index);
	}

	public void writeExternal(ByteBuffer s, int index) {
		s.putLong(index, value);
		index += 8;
		s.put(index, state);
	}

	public int getStorageSize() {
		// The serialized size is 8 bytes for the long plus 1 byte for the state.
		return 8 + 1;
	}

	public int getStorageSizeExternal(ByteBuffer s, int index) {
		return getStorageSize();
	}
}
