/*
 * Stand-in for the debug server's IDspValue (the native server is not shipped).
 */
package com.ti.debug.engine;

import com.ti.debug.engine.framework.IDisposable;

public interface IDspValue extends IDisposable {
	void assignLong(long value);
	IDspValue.Type bestMatchedUDataTypeType(int bitSize, short page);
	int bitSizeOf();
	boolean equal(IDspValue other);
	IDspValue.Type getEnumType();
	int sizeOf();
	int toLong();
	long toLongLong();
	String toStringBinary();
	/** The value in a numeric format of the engine (9 = octal). */
	String toString(int format);
	String toStringCStyleHex();
	String toStringChar();
	String toStringReal();
	String toStringReal(short page);
	String toStringScientific();
	String toStringSignedInt();
	String toStringTIStyleHex();
	String toStringUnsignedInt();
	long toUnsignedInt();
	void typeCast(IDspValue.Type type, int unused);

	/** Data types a value can take. */
	enum Type {
		CHAR, UCHAR, SHORT, USHORT, INT, UINT, LONG, ULONG, LONGLONG, ULONGLONG, FLOAT, DOUBLE, LDOUBLE,
		IEEE_FLOAT, IEEE_DOUBLE, ENUM, POINTER, NEARPOINTER, FARPOINTER,
		DATA8, UDATA8, DATA16, UDATA16, DATA24, UDATA24, DATA32, UDATA32, DATA40, UDATA40, DATA48, UDATA48, DATA64, UDATA64
	}

	/** A data type a memory page supports, with its display name. */
	class SupportedType {
		public final Type DataType;
		public final String DisplayString;

		public SupportedType(Type dataType, String displayString) {
			DataType = dataType;
			DisplayString = displayString;
		}

		@Override
		public String toString() {
			return DisplayString;
		}
	}

	/** Conversions between raw target words and Java numbers. */
	class Convert {
		private Convert() {
		}

		/** Reads the low bitSize bits of value as a signed or unsigned number. */
		public static long intToLong(long value, int bitSize, boolean signed) {
			if (bitSize >= 64) {
				return value;
			}
			long mask = (1L << bitSize) - 1;
			long v = value & mask;
			if (signed && (v & (1L << (bitSize - 1))) != 0) {
				v |= ~mask;
			}
			return v;
		}
	}
}
