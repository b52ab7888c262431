/*
 * Five status icon kinds; NONE is declared first, so its ordinal is zero.
 */
package com.ti.ccstudio.debug.mptv.enums;

/**
 * enum EnumStatusIcon
 */
public enum EnumStatusIcon {
	NONE,
	INFO,
	PROGRESS,
	WARNING,
	ERROR
}
