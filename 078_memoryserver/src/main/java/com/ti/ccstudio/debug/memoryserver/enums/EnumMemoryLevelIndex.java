package com.ti.ccstudio.debug.memoryserver.enums;

/**
 * The levels of the memory hierarchy, nearest the CPU first.
 */
public enum EnumMemoryLevelIndex {
	NONE, L1P, L1D, L1, L2, L2_SHARED, L3, L3_SHARED, EXTERNAL;

	/**
	 * @return the level's index, 0 for NONE, counting outwards from the CPU
	 */
	public int getIndex() {
		// Follows declaration order, so reordering the constants changes every index stored
		// elsewhere.
		return ordinal();
	}

	public static EnumMemoryLevelIndex fromIndex(int index) {
		// Throws ArrayIndexOutOfBoundsException outside 0 to 8.
		return values()[index];
	}
}
