package com.ti.ccstudio.debug.memoryserver.enums;

/**
 * The results of a memory request to the server.
 */
public enum EnumMemoryRequestErrorCodes {
	OK, MEMORY_ACCESS_REQUEST_CREATION_FAILED, SERVER_DISPOSED
}
