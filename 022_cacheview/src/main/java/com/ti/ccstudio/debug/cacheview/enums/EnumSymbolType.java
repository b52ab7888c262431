/*
 * Two kinds of symbol: a global or a function.
 */
package com.ti.ccstudio.debug.cacheview.enums;

public enum EnumSymbolType
{
	Global,
	Function
}
