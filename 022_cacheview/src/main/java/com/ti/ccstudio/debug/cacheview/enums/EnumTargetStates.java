/*
 * Target states, from not initialized to disconnected, connected, halted or running.
 */
package com.ti.ccstudio.debug.cacheview.enums;

public enum EnumTargetStates
{
	NOT_INITIALIZED,
	DISCONNECTED,
	CONNECTED,
	HALTED,
	RUNNING
}
