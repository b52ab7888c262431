package com.ti.ccstudio.debug.memoryserver.enums;

/**
 * The states of an object made by a recycling factory.
 */
public enum EnumFactoryObjectStates {
	CREATED, CONFIGURED, IN_USE, RECYCLED, RELEASED
}
