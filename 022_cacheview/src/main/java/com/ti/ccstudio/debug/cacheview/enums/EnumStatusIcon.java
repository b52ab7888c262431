/*
 * Six status icon kinds: none, info, labelled info, progress, warning and error.
 */
package com.ti.ccstudio.debug.cacheview.enums;

public enum EnumStatusIcon
{
	NONE,
	INFO,
	INFO_WITH_LABEL,
	PROGRESS,
	WARNING,
	ERROR
}
