package com.ti.ccstudio.debug.memoryserver.target;

import java.util.Map;
import java.util.TreeMap;

/**
 * A bit field of a register (or of a page table entry): numBits bits from startBit. Its value
 * is the field shifted left by outputShift plus addValue (so an address field keeps its place,
 * and a field of no bits gives a constant). As a flag it is true when the field equals
 * equalsValue, where one is given, else when the field is not 0. Its values may have names.
 */
public class RegisterDecoder {

	private final String name;
	private final int startBit;
	private final int numBits;
	private int outputShift;
	private long addValue;
	private Long equalsValue;
	private final Map<Long, String> valueNames = new TreeMap<Long, String>();
	private RegisterHandler owner;

	public RegisterDecoder(String name, int startBit, int numBits) {
		this.name = name;
		this.startBit = startBit;
		this.numBits = numBits;
	}

	public String getName() {
		return name;
	}

	public RegisterHandler getOwner() {
		return owner;
	}

	public void setOwner(RegisterHandler owner) {
		this.owner = owner;
	}

	/**
	 * Sets how the field becomes the decoded value and when it counts as true.
	 *
	 * @param equalsValue the field value that means true, or null for "not 0"
	 */
	public void setValueMapping(int outputShift, long addValue, Long equalsValue) {
		this.outputShift = outputShift;
		this.addValue = addValue;
		this.equalsValue = equalsValue;
	}

	public void addValueName(long value, String valueName) {
		valueNames.put(Long.valueOf(value), valueName);
	}

	private long mask() {
		// Java masks shift counts to six bits, so 1L << 64 would be 1 and the mask 0; 64 bits or
		// more therefore take all bits.
		return numBits >= 64 ? -1L : (1L << numBits) - 1;
	}

	private long field(long value) {
		// The unsigned shift keeps a set top bit from filling the field with ones.
		return (value >>> startBit) & mask();
	}

	/**
	 * @return the field's value in the given word
	 */
	public long decode(long value) {
		// Example: startBit 14, numBits 18, outputShift 14 and addValue 0 turn 0x12345678 into
		// field 0x48D1, decoded 0x12344000.
		return (field(value) << outputShift) + addValue;
	}

	/**
	 * @return the field's value in the owner register's value
	 */
	public long decode() {
		// Without an owner the register reads as 0.
		return owner == null ? 0 : decode(owner.getValue());
	}

	public boolean decode_Boolean(long value) {
		// Example: a two-bit field with equalsValue 3 is true only for 3. Without equalsValue it
		// is true for 1, 2 or 3.
		return equalsValue == null ? field(value) != 0 : field(value) == equalsValue.longValue();
	}

	public boolean decode_Boolean() {
		return decode_Boolean(owner == null ? 0 : owner.getValue());
	}

	/**
	 * @return the name of the field's value in the word, or the value in hex when it has none
	 */
	public String decode_String(long value) {
		long v = field(value);
		String s = valueNames.get(Long.valueOf(v));
		return s != null ? s : "0x" + Long.toHexString(v); //$NON-NLS-1$
	}

	public String decode_String() {
		return decode_String(owner == null ? 0 : owner.getValue());
	}

	/**
	 * Puts a field value into the owner register's value.
	 *
	 * @param decodedValue the field's new value, as decode gives it
	 * @param writeToTarget whether the register is written to the target as well
	 * @return the register's new value
	 */
	public long encode(long decodedValue, boolean writeToTarget) {
		// The inverse of decode: subtract addValue, then shift back unsigned. Bits below
		// outputShift are dropped.
		long fieldValue = (decodedValue - addValue) >>> outputShift;
		long old = owner == null ? 0 : owner.getValue();
		// Clears the field in the old value and puts the new field in. Masking keeps an oversized
		// value out of neighbouring bits: startBit 4, numBits 4, old 0xFF and field 3 give 0x3F.
		long value = (old & ~(mask() << startBit)) | ((fieldValue & mask()) << startBit);
		if (owner != null) {
			owner.setValue(value, writeToTarget);
		}
		return value;
	}

	public long encode_Boolean(boolean flag, boolean writeToTarget) {
		long field = equalsValue == null ? (flag ? 1 : 0) : (flag ? equalsValue.longValue() : 0);
		// Shift and offset are applied first so that encode's inverse gives back the raw field
		// value.
		return encode((field << outputShift) + addValue, writeToTarget);
	}
}
