package com.ti.ccstudio.core.target.config;

/**
 * The kinds of element a target configuration is made of.
 */
public enum ConfigElementType {
	/**
	 * The declaration order fixes ordinal() and compareTo; add new kinds with that in mind.
	 */
	SYSTEM, CONNECTION, BOARD, DEVICE, ROUTER, SUBPATH, CPU, NON_DEBUG_CPU, BYPASSED_CPU, BYPASSED_ROUTER, NO_DRIVER
}
