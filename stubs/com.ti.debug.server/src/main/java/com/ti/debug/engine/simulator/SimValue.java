/*
 * Part of the stand-in for the debug server (the native server is not shipped): a target value
 * of a given data type, held as a 64-bit number.
 */
package com.ti.debug.engine.simulator;

import com.ti.debug.engine.IDspValue;

/**
 * Holds the value as a long. assignLong and typeCast pass it through Convert.intToLong with the
 * type's width and signedness, but the constructor does not. The text forms mask the value to the
 * type's width, so a CHAR holding -1 prints as 0xFF or 255. At 64 bits the value is used whole,
 * since 1L << 64 wraps to 1 and would mask everything away.
 */
final class SimValue implements IDspValue {

	private Type type;
	private long value;
	private boolean disposed;

	SimValue(Type type, long value) {
		this.type = type == null ? Type.UINT : type;
		this.value = value;
	}

	/** The data type with the given type code (the codes the memory views use); UINT if unknown. */
	static Type typeOfCode(int code) {
		switch (code) {
		case 0: return Type.CHAR;
		case 1: return Type.UCHAR;
		case 2: return Type.SHORT;
		case 3: return Type.USHORT;
		case 4: return Type.ENUM;
		case 6: return Type.INT;
		case 8: return Type.LONG;
		case 9: return Type.ULONG;
		case 11: return Type.POINTER;
		case 12: return Type.DATA8;
		case 13: return Type.UDATA8;
		case 14: return Type.DATA16;
		case 15: return Type.UDATA16;
		case 16: return Type.DATA24;
		case 17: return Type.UDATA24;
		case 18: return Type.DATA32;
		case 19: return Type.UDATA32;
		case 20: return Type.DATA40;
		case 21: return Type.UDATA40;
		case 22: return Type.DATA48;
		case 23: return Type.UDATA48;
		case 24: return Type.DATA64;
		case 25: return Type.UDATA64;
		case 30: return Type.LONGLONG;
		case 31: return Type.ULONGLONG;
		case 32: return Type.FLOAT;
		case 36: return Type.DOUBLE;
		case 40: return Type.LDOUBLE;
		default: return Type.UINT;
		}
	}

	static int bits(Type type) {
		switch (type) {
		case CHAR: case UCHAR: case DATA8: case UDATA8:
			return 8;
		case SHORT: case USHORT: case DATA16: case UDATA16:
			return 16;
		case DATA24: case UDATA24:
			return 24;
		case DATA40: case UDATA40:
			return 40;
		case DATA48: case UDATA48:
			return 48;
		case LONGLONG: case ULONGLONG: case DATA64: case UDATA64: case DOUBLE: case LDOUBLE: case IEEE_DOUBLE: case FARPOINTER:
			return 64;
		default:
			return 32;
		}
	}

	private static boolean signed(Type type) {
		switch (type) {
		case CHAR: case SHORT: case INT: case LONG: case LONGLONG: case DATA8: case DATA16: case DATA24: case DATA32:
		case DATA40: case DATA48: case DATA64: case ENUM:
			return true;
		default:
			return false;
		}
	}

	public void assignLong(long v) {
		value = Convert.intToLong(v, bits(type), signed(type));
	}

	public Type bestMatchedUDataTypeType(int bitSize, short page) {
		return bitSize <= 8 ? Type.UDATA8 : bitSize <= 16 ? Type.UDATA16 : bitSize <= 32 ? Type.UDATA32 : Type.UDATA64;
	}

	public int bitSizeOf() {
		return bits(type);
	}

	public int sizeOf() {
		return bits(type) / 8;
	}

	public Type getEnumType() {
		return type;
	}

	/** The value as a 32-bit target long. */
	public int toLong() {
		return (int) value;
	}

	public long toLongLong() {
		return value;
	}

	public long toUnsignedInt() {
		return value & 0xFFFFFFFFL;
	}

	private long unsigned() {
		int b = bits(type);
		return b >= 64 ? value : value & ((1L << b) - 1);
	}

	public String toStringBinary() {
		return Long.toBinaryString(unsigned());
	}

	public String toString(int format) {
		return format == 9 ? "0" + Long.toOctalString(unsigned()) : Long.toString(unsigned());
	}

	public String toStringCStyleHex() {
		return "0x" + Long.toHexString(unsigned()).toUpperCase();
	}

	public String toStringTIStyleHex() {
		return Long.toHexString(unsigned()).toUpperCase() + "h";
	}

	public String toStringChar() {
		return String.valueOf((char) (value & 0xFF));
	}

	public String toStringReal() {
		if (type == Type.FLOAT || type == Type.IEEE_FLOAT) {
			return Float.toString(Float.intBitsToFloat((int) value));
		}
		if (type == Type.DOUBLE || type == Type.IEEE_DOUBLE || type == Type.LDOUBLE) {
			return Double.toString(Double.longBitsToDouble(value));
		}
		return Long.toString(value);
	}

	/** An integer as a fixed-point number of q fraction bits (a Q value); a float as it is. */
	public String toStringReal(short q) {
		if (type == Type.FLOAT || type == Type.IEEE_FLOAT || type == Type.DOUBLE || type == Type.IEEE_DOUBLE
				|| type == Type.LDOUBLE) {
			return toStringReal();
		}
		return Double.toString(Convert.intToLong(value, bits(type), true) / Math.pow(2, q));
	}

	public String toStringScientific() {
		return String.format("%e", Double.valueOf(toStringReal()));
	}

	public String toStringSignedInt() {
		return Long.toString(Convert.intToLong(value, bits(type), true));
	}

	public String toStringUnsignedInt() {
		return Long.toUnsignedString(unsigned());
	}

	public void typeCast(Type newType, int unused) {
		type = newType;
		assignLong(value);
	}

	public boolean equal(IDspValue other) {
		return other != null && other.toLongLong() == value;
	}

	public void dispose() {
		disposed = true;
	}

	public boolean isDisposed() {
		return disposed;
	}

	@Override
	public String toString() {
		return toStringCStyleHex();
	}
}
