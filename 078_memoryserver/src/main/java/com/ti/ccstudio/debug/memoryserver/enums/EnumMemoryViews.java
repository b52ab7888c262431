package com.ti.ccstudio.debug.memoryserver.enums;

/**
 * The views of the memory a request goes through.
 */
public enum EnumMemoryViews {
	CPU_MEMORY_VIEW, PHYSICAL_MEMORY_VIEW;

	/**
	 * @param value the ordinal of a view
	 * @return the view with that ordinal
	 */
	public int getInt() {
		return ordinal();
	}

	public static EnumMemoryViews fromInt(int value) {
		// Throws ArrayIndexOutOfBoundsException for any value but 0 or 1.
		return values()[value];
	}
}
