package com.ti.ccstudio.debug.memoryserver.enums;

/**
 * The result of a memory access through the debug engine.
 */
public enum EnumGtiMemResult {
	MEM_ACCESS_OK, MEM_ACCESS_FAILED
}
