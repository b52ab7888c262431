package com.ti.ccstudio.debug.memoryserver.enums;

/**
 * The styles a memory item is shown and entered in.
 */
public enum EnumStringFormatStyle {
	/**
	 * Ordinals follow this order, so a new style belongs at the end to keep the existing ordinals.
	 */
	C_STYLE_HEX, TI_STYLE_HEX, SIGNED_INTEGER, UNSIGNED_INTEGER, CHARACTER, PACKED_CHAR, BINARY, REAL, SCIENTIFIC
}
