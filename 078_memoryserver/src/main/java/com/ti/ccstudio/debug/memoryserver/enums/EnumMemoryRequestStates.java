package com.ti.ccstudio.debug.memoryserver.enums;

/**
 * The states of a memory request.
 */
public enum EnumMemoryRequestStates {
	REQUEST_PENDING, REQUEST_COMPLETE, REQUEST_FAILED
}
