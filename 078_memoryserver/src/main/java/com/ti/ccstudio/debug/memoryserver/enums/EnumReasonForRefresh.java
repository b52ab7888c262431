package com.ti.ccstudio.debug.memoryserver.enums;

/**
 * Why the memory server tells its clients to refresh.
 */
public enum EnumReasonForRefresh {
	TARGET_HALTED, TARGET_RUNNING, TARGET_CONNECTED, TARGET_DISCONNECTED, TARGET_MEMORY_UPDATE, SYMBOL_UPDATE,
	REQUESTED_BY_MEMORY_SERVER_CLIENT
}
