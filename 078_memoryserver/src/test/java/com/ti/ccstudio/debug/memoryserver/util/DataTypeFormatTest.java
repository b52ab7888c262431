/*
 * Checks how DataTypeFormat renders the raw bits of an item for a value type, a style and a Q
 * fraction.
 */
package com.ti.ccstudio.debug.memoryserver.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.ti.ccstudio.debug.memoryserver.enums.EnumDspValueType;
import com.ti.ccstudio.debug.memoryserver.enums.EnumStringFormatStyle;

/**
 * A memory item's bits written in the styles of the memory rendering.
 */
public class DataTypeFormatTest {

	private static String format(EnumDspValueType type, EnumStringFormatStyle style, long value, int q) {
		return new DataTypeFormat(type, style).format(value, (short) q);
	}

	@Test
	public void hexIsAsWideAsTheTypeWithThePrefixOfItsStyle() {
		assertEquals("0x000000AB", format(EnumDspValueType.DSP_DATA32, EnumStringFormatStyle.C_STYLE_HEX, 0xAB, 0));
		// TI style has no prefix and keeps only the type's 16 bits: 0x12300AB gives 00AB.
		assertEquals("00AB", format(EnumDspValueType.DSP_DATA16, EnumStringFormatStyle.TI_STYLE_HEX, 0x12300AB, 0));
	}

	@Test
	public void integersTakeTheSignOfTheirTypeAndTheQFraction() {
		assertEquals("-1", format(EnumDspValueType.DSP_DATA16, EnumStringFormatStyle.SIGNED_INTEGER, 0xFFFF, 0));
		assertEquals("65535", format(EnumDspValueType.DSP_UDATA16, EnumStringFormatStyle.UNSIGNED_INTEGER, 0xFFFF, 0));
		// All 64 bits set, read as unsigned, give 2^64 - 1.
		assertEquals("18446744073709551615", format(EnumDspValueType.DSP_UDATA64, EnumStringFormatStyle.UNSIGNED_INTEGER, -1, 0));
		// With Q 15, 0xC000 is -16384 as signed 16-bit, and -16384 / 2^15 = -0.5.
		assertEquals("-0.5", format(EnumDspValueType.DSP_DATA16, EnumStringFormatStyle.SIGNED_INTEGER, 0xC000, 15));
	}
}
