package com.ti.ccstudio.debug.memoryserver.enums;

/**
 * The data types the memory server reads and writes a memory item as.
 */
public enum EnumDspValueType {
	DSP_CHAR, DSP_INT, DSP_LONG, DSP_FLOAT, DSP_DOUBLE, DSP_LDOUBLE, DSP_IEEE_FLOAT, DSP_IEEE_DOUBLE,
	DSP_POINTER, DSP_FAR_POINTER,
	DSP_DATA8, DSP_UDATA8, DSP_DATA16, DSP_UDATA16, DSP_DATA32, DSP_UDATA32, DSP_DATA40, DSP_UDATA40,
	DSP_DATA64, DSP_UDATA64;

	/**
	 * @return the debug engine's code of the value type (a type without a code of its own is read
	 *         as an unsigned int)
	 */
	public int getInt() {
		// Each float and its IEEE form share a code, as do the doubles; any type not listed, such
		// as DSP_FAR_POINTER, gets 10.
		switch (this) {
		case DSP_CHAR:
			return 0;
		case DSP_INT:
			return 6;
		case DSP_LONG:
			return 8;
		case DSP_POINTER:
			return 11;
		case DSP_DATA8:
			return 12;
		case DSP_UDATA8:
			return 13;
		case DSP_DATA16:
			return 14;
		case DSP_UDATA16:
			return 15;
		case DSP_DATA32:
			return 18;
		case DSP_UDATA32:
			return 19;
		case DSP_DATA40:
			return 20;
		case DSP_UDATA40:
			return 21;
		case DSP_DATA64:
			return 24;
		case DSP_UDATA64:
			return 25;
		case DSP_FLOAT:
		case DSP_IEEE_FLOAT:
			return 32;
		case DSP_DOUBLE:
		case DSP_IEEE_DOUBLE:
			return 36;
		case DSP_LDOUBLE:
			return 40;
		default:
			return 10;
		}
	}

	/**
	 * @return the debug engine's value type of the same name
	 */
	public com.ti.debug.engine.IDspValue.Type toEngineType() {
		switch (this) {
		case DSP_FAR_POINTER:
			return com.ti.debug.engine.IDspValue.Type.FARPOINTER;
		default:
			// Drops the 4-character "DSP_" prefix, so DSP_UDATA16 becomes UDATA16; valueOf throws
			// IllegalArgumentException when the engine has no type of that name.
			return com.ti.debug.engine.IDspValue.Type.valueOf(name().substring(4));
		}
	}
}
