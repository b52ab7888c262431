package com.ti.ccstudio.debug.memoryserver.enums;

/**
 * The cache levels a target may have.
 */
public enum EnumCacheLevel {
	L1P, L1D, L1, L2, L3;

	/**
	 * @param index a level of the memory hierarchy
	 * @return the cache level of that memory level, or null when the level is no cache
	 */
	public static EnumCacheLevel fromEnumMemoryLevelIndex(EnumMemoryLevelIndex index) {
		switch (index) {
		case L1P:
			return L1P;
		case L1D:
			return L1D;
		case L1:
			return L1;
		case L2:
		// Shared and per-core levels map to the same cache level.
		case L2_SHARED:
			return L2;
		case L3:
		case L3_SHARED:
			return L3;
		default:
			// NONE and EXTERNAL have no cache level.
			return null;
		}
	}
}
