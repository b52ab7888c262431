package com.ti.ccstudio.debug.mptv.enums;

/**
 * enum EnumContextEnableState: States that allow user to disable reading 
 * a context if the MMU is enabled.
 */
public enum EnumContextEnableState {
	/**
	 * A context can be never read, read only while the MMU is off, or always read.
	 */
	DISABLED,
	ENABLED_IF_MMU_OFF,
	ENABLED
}
