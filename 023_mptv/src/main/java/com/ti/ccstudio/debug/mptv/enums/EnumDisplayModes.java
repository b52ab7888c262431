package com.ti.ccstudio.debug.mptv.enums;

/**
 * Enum Heading: EnumDisplayModes
 */
public enum EnumDisplayModes{
	/**
	 * The list of possible display modes
	 */
	VirtualAdrsRange,
	/**
	 * These are the two display modes.
	 */
	ReadAllPageTableEntries
}
