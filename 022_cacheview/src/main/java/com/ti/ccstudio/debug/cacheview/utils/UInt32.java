package com.ti.ccstudio.debug.cacheview.utils;

/**
 * This class is used when we need to deal with a long value, but want to consider it
 * "unsigned".
 */
public class UInt32 {

	public UInt32() {
		value = 0;
	}
	
	public UInt32(long value) {
		this.value = value;
	}
	
	/**
	 * @return the value
	 */
	public long getValue() {
		// The stored value may hold more than 32 bits; only the low 32 are exposed, so
		// 0x1_0000_0005 reads back as 5.
		return (value & MAX_VALUE);
	}

	private long value =0;

	public static final long MAX_VALUE = 0x00000000FFFFFFFFL;
	public static final long MIN_VALUE = 0x0000000000000000L;
	
	/**
	 * Sets the value of this UInt32 object.
	 * @param value - value (typ. an address) to assign.
	 */
	public void setValue(long value) {
		this.value = value;
	}

	public void setValue(int value) {
		this.value = getFromInt32(value);
	}
	
	public void setValue(UInt32 value) {
		this.value = value.getValue();
	}
	
	/**
	 * Performs a bit mask operation on a signed long to convert it to an unsigned one (max 32 bits in size and no sign extension).
	 * @param signedValue - long to convert to unsigned.
	 * @return long converted into an unsigned entity.
	 */
	public static long getFromSignedLong(long signedValue) {
		// Positive inputs pass through unmasked, so a value above MAX_VALUE is returned unchanged;
		// only negatives are reduced to 32 bits.
		long result = signedValue;
		if (signedValue < 0) {
			result = result & MAX_VALUE;
		}
		return result;
	}

	public static long getFromInt32(final int value) {
		long result = value;
		// Masking a negative int undoes sign extension, so -1 becomes 4294967295.
		if (value < 0) {
			result = result & MAX_VALUE;
		}
		return result;
	}

}
