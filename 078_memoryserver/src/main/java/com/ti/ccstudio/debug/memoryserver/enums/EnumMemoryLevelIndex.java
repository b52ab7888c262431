package com.ti.ccstudio.debug.memoryserver.enums;

/**
 * The levels of the memory hierarchy, nearest the CPU first.
 */
public enum EnumMemoryLevelIndex {
	NONE, L1P, L1D, L1, L2, L2_SHARED, L3, L3_SHARED, EXTERNAL
}
