package com.ti.ccstudio.debug.mptv.enums;

/**
 * enum EnumTargetStates: The possible states a Target can be in
 * during execution
 */
public enum EnumTargetStates {
	/**
	 * These are the possible states of a target.
	 */
	NOT_INITIALIZED,
	DISCONNECTED,
	CONNECTED,
	HALTED,
	RUNNING;
}
