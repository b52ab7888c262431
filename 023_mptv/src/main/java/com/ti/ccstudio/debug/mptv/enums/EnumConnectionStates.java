package com.ti.ccstudio.debug.mptv.enums;

/**
 * enum EnumConnectionStates: States of
 * Debug Server connection 
 */
public enum EnumConnectionStates {
    /**
     * These are the states of the Debug Server connection.
     */
    Disconnected,
	Connecting,
	Connected,
	Disconnecting
}
