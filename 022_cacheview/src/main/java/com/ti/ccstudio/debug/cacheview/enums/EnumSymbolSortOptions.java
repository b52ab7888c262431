/*
 * Two orders for sorting symbols: by address or by name.
 */
package com.ti.ccstudio.debug.cacheview.enums;

public enum EnumSymbolSortOptions
{
	SORT_BY_ADDRESS,
	SORT_BY_NAME
}
