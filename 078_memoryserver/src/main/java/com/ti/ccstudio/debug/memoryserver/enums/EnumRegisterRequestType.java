package com.ti.ccstudio.debug.memoryserver.enums;

/**
 * The kinds of register request a client makes of the memory server.
 */
public enum EnumRegisterRequestType {
	READ, WRITE
}
