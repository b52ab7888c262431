/*
 * Two display modes, each tied to an integer code that fromInt maps back to its constant.
 */
package com.ti.ccstudio.debug.cacheview.enums;

public enum EnumDisplayModes
{
	ROW_PER_CACHE_LINE(0),
	ROW_PER_SYMBOL(1);
	
	int displayMode;
	
	private EnumDisplayModes(int value) {
		this.displayMode = value;
	}
	
	/**
	 * Scans the values in order; a code that matches no mode, such as 2, throws
	 * IndexOutOfBoundsException instead of returning null.
	 */
	public static EnumDisplayModes fromInt(int i) {
		for (EnumDisplayModes modeEnum : EnumDisplayModes.values()) {
			if (modeEnum.getInt() == i) {
				return modeEnum;
			}
		}
		throw new IndexOutOfBoundsException("Invalid EnumDisplayModes ordinal value (" + Integer.toString(i) + ")");
	}
	
	public int getInt() {
		return displayMode;
	}
}
