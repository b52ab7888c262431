package com.ti.ccstudio.debug.memoryserver.util;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import com.ti.ccstudio.debug.memoryserver.enums.EnumDspValueType;
import com.ti.ccstudio.debug.memoryserver.enums.EnumStringFormatStyle;

/**
 * A way the server shows a memory item: the type the item is read as and the style its value is
 * written in, with the name a client lists it under.
 */
public class DataTypeFormat {

	private final EnumDspValueType valueType;
	private final EnumStringFormatStyle formatStyle;
	private final String displayString;

	public DataTypeFormat(EnumDspValueType valueType, EnumStringFormatStyle formatStyle) {
		this.valueType = valueType;
		this.formatStyle = formatStyle;
		this.displayString = createDisplayString(valueType, formatStyle);
	}

	public EnumDspValueType getValueType() {
		return valueType;
	}

	public EnumStringFormatStyle getFormatStyle() {
		return formatStyle;
	}

	public String getDisplayString() {
		return displayString;
	}

	@Override
	public String toString() {
		return displayString;
	}

	/**
	 * @return the bits of a value of the type
	 */
	public static int getBitSize(EnumDspValueType type) {
		// Every type not listed, DSP_FLOAT and DSP_IEEE_FLOAT among them, counts as 32 bits.
		switch (type) {
		case DSP_CHAR:
		case DSP_DATA8:
		case DSP_UDATA8:
			return 8;
		case DSP_INT:
		case DSP_DATA16:
		case DSP_UDATA16:
			return 16;
		case DSP_DATA40:
		case DSP_UDATA40:
			return 40;
		case DSP_DOUBLE:
		case DSP_LDOUBLE:
		case DSP_IEEE_DOUBLE:
		case DSP_DATA64:
		case DSP_UDATA64:
			return 64;
		default:
			return 32;
		}
	}

	/**
	 * @return whether the type is a floating point type
	 */
	public static boolean isFloatingPoint(EnumDspValueType type) {
		switch (type) {
		case DSP_FLOAT:
		case DSP_DOUBLE:
		case DSP_LDOUBLE:
		case DSP_IEEE_FLOAT:
		case DSP_IEEE_DOUBLE:
			return true;
		default:
			return false;
		}
	}

	/**
	 * The ways of showing the values of one integer size or of one floating point type: for an
	 * integer size the hex styles, signed, binary and (up to 16 bits) the character styles on the
	 * signed type, unsigned on the unsigned type.
	 */
	public static List<DataTypeFormat> getFormatsOfFamily(EnumDspValueType type) {
		List<DataTypeFormat> formats = new ArrayList<DataTypeFormat>();
		if (isFloatingPoint(type)) {
			formats.add(new DataTypeFormat(type, EnumStringFormatStyle.REAL));
			formats.add(new DataTypeFormat(type, EnumStringFormatStyle.SCIENTIFIC));
			return formats;
		}
		EnumDspValueType signed;
		EnumDspValueType unsigned;
		// Only the size picks the family, so DSP_CHAR and DSP_DATA8 both give the DATA8 and UDATA8
		// formats.
		switch (getBitSize(type)) {
		case 8:
			signed = EnumDspValueType.DSP_DATA8;
			unsigned = EnumDspValueType.DSP_UDATA8;
			break;
		case 16:
			signed = EnumDspValueType.DSP_DATA16;
			unsigned = EnumDspValueType.DSP_UDATA16;
			break;
		case 40:
			signed = EnumDspValueType.DSP_DATA40;
			unsigned = EnumDspValueType.DSP_UDATA40;
			break;
		case 64:
			signed = EnumDspValueType.DSP_DATA64;
			unsigned = EnumDspValueType.DSP_UDATA64;
			break;
		default:
			signed = EnumDspValueType.DSP_DATA32;
			unsigned = EnumDspValueType.DSP_UDATA32;
			break;
		}
		int bits = getBitSize(signed);
		// A 40-bit value gets no hex style.
		if (bits != 40) {
			formats.add(new DataTypeFormat(signed, EnumStringFormatStyle.C_STYLE_HEX));
			formats.add(new DataTypeFormat(signed, EnumStringFormatStyle.TI_STYLE_HEX));
		}
		formats.add(new DataTypeFormat(signed, EnumStringFormatStyle.SIGNED_INTEGER));
		formats.add(new DataTypeFormat(unsigned, EnumStringFormatStyle.UNSIGNED_INTEGER));
		// Binary is offered only up to 32 bits, and the character styles only up to 16.
		if (bits <= 32) {
			formats.add(new DataTypeFormat(signed, EnumStringFormatStyle.BINARY));
		}
		if (bits <= 16) {
			formats.add(new DataTypeFormat(signed, EnumStringFormatStyle.CHARACTER));
			formats.add(new DataTypeFormat(signed, EnumStringFormatStyle.PACKED_CHAR));
		}
		return formats;
	}

	/**
	 * DSP_DATA16 with SIGNED_INTEGER gives "16 Bit Signed Integer"; a 32-bit type with C_STYLE_HEX
	 * gives "Hex 32 Bit - C Style".
	 */
	private static String createDisplayString(EnumDspValueType type, EnumStringFormatStyle style) {
		String bits = getBitSize(type) + " Bit "; //$NON-NLS-1$
		switch (style) {
		case C_STYLE_HEX:
			return "Hex " + bits + "- C Style"; //$NON-NLS-1$ //$NON-NLS-2$
		case TI_STYLE_HEX:
			return "Hex " + bits + "- TI Style"; //$NON-NLS-1$ //$NON-NLS-2$
		case SIGNED_INTEGER:
			return bits + "Signed Integer"; //$NON-NLS-1$
		case UNSIGNED_INTEGER:
			return bits + "Unsigned Integer"; //$NON-NLS-1$
		case BINARY:
			return bits + "Binary"; //$NON-NLS-1$
		case CHARACTER:
			return bits + "Character"; //$NON-NLS-1$
		case PACKED_CHAR:
			return bits + "Packed Character"; //$NON-NLS-1$
		case SCIENTIFIC:
			return bits + (type == EnumDspValueType.DSP_IEEE_FLOAT || type == EnumDspValueType.DSP_IEEE_DOUBLE ? "IEEE " : "") //$NON-NLS-1$ //$NON-NLS-2$
					+ "Exponential Float"; //$NON-NLS-1$
		// REAL and every other style fall here.
		default:
			return bits + (type == EnumDspValueType.DSP_IEEE_FLOAT || type == EnumDspValueType.DSP_IEEE_DOUBLE ? "IEEE " : "") //$NON-NLS-1$ //$NON-NLS-2$
					+ "Float"; //$NON-NLS-1$
		}
	}

	/**
	 * Writes a value of this format's type in this format's style: hex with a 0x prefix (C style)
	 * or without one (TI style), both as wide as the type; signed or unsigned decimal, divided by
	 * 2^qValue when qValue is above 0; binary as wide as the type; a character per 8 bits (non
	 * printable ones as '.'); floating point from the value's bits.
	 *
	 * @param value the value's bits, least significant in bit 0
	 * @param qValue the number of fraction bits of a Q-format value, or 0
	 */
	public String format(long value, short qValue) {
		int bits = getBitSize(valueType);
		BigInteger raw = BigInteger.valueOf(value);
		// Masking to the type's bits makes raw non-negative: -1 at 16 bits becomes 0xFFFF. At 64
		// bits, adding 2^64 to a negative value does the same.
		if (bits < 64) {
			raw = raw.and(BigInteger.ONE.shiftLeft(bits).subtract(BigInteger.ONE));
		} else if (value < 0) {
			raw = raw.add(BigInteger.ONE.shiftLeft(64));
		}
		switch (formatStyle) {
		case C_STYLE_HEX:
			// One hex digit per 4 bits, rounded up: 16 bits give 4 digits ("0x00FF"), 40 bits give
			// 10.
			return "0x" + pad(raw.toString(16).toUpperCase(), (bits + 3) / 4); //$NON-NLS-1$
		case TI_STYLE_HEX:
			return pad(raw.toString(16).toUpperCase(), (bits + 3) / 4);
		case BINARY:
			return pad(raw.toString(2), bits);
		case SIGNED_INTEGER:
			// Two's complement: with the top bit set, 2^bits is subtracted, so 0xFFFF at 16 bits
			// gives -1.
			return scale(raw.testBit(bits - 1) ? raw.subtract(BigInteger.ONE.shiftLeft(bits)) : raw, qValue);
		case UNSIGNED_INTEGER:
			return scale(raw, qValue);
		case CHARACTER:
			// Only the low 8 bits are shown.
			return character(raw.intValue() & 0xFF);
		case PACKED_CHAR:
			StringBuilder sb = new StringBuilder();
			// Most significant byte first: 0x4142 at 16 bits gives "AB".
			for (int shift = bits - 8; shift >= 0; shift -= 8) {
				sb.append(character(raw.shiftRight(shift).intValue() & 0xFF));
			}
			return sb.toString();
		case SCIENTIFIC:
			// The floating point styles use the unmasked value: 64 bits as a double, otherwise the
			// low 32 bits as a float.
			return bits == 64 ? String.format("%e", Double.longBitsToDouble(value)) //$NON-NLS-1$
					: String.format("%e", Float.intBitsToFloat((int) value)); //$NON-NLS-1$
		default:
			return bits == 64 ? Double.toString(Double.longBitsToDouble(value))
					: Float.toString(Float.intBitsToFloat((int) value));
		}
	}

	private static String scale(BigInteger value, short qValue) {
		if (qValue <= 0) {
			return value.toString();
		}
		// Dividing by a power of two always ends, so divide without a MathContext never throws: 3
		// with q 1 gives 1.5, -1 with q 2 gives -0.25. toPlainString keeps exponents out.
		return new BigDecimal(value).divide(new BigDecimal(BigInteger.ONE.shiftLeft(qValue))).toPlainString();
	}

	private static String character(int c) {
		// Only printable ASCII, 32 to 126, is shown as itself.
		return c >= 32 && c < 127 ? String.valueOf((char) c) : "."; //$NON-NLS-1$
	}

	private static String pad(String digits, int width) {
		StringBuilder sb = new StringBuilder();
		// Padding never cuts digits that are already wider than width.
		for (int i = digits.length(); i < width; i++) {
			sb.append('0');
		}
		return sb.append(digits).toString();
	}
}
