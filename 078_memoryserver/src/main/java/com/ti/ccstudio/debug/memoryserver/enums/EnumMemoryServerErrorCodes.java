package com.ti.ccstudio.debug.memoryserver.enums;

/**
 * The results of an action asked of the memory server.
 */
public enum EnumMemoryServerErrorCodes {
	OK, REQUESTED_ACTION_FAILED, REQUESTED_MEMORY_NOT_IN_MEMORY_SERVER_CACHE
}
