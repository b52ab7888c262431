/*
 * Sort choices, each carrying a caption string; fromString turns a caption back into its constant.
 */
package com.ti.ccstudio.debug.cacheview.enums;

public enum EnumSortOptions
{
	NONE("None"),
	CORE_ID("Core ID"),
	CACHE_NAME("Cache Name"),
	SET_NUMBER("Set Number"),
	WAY_NUMBER("Way Number"),
	IS_VALID("Is Valid"),
	IS_DIRTY("Is Dirty"),
	LRU_WAY("LRU Way"),
	LINE_ADDRESS("Line Start Address"),
	LINE_END_ADDRESS("Line End Address"),
	SYMBOL_NAME("Symbol Name");
	
	private String caption;
	private EnumSortOptions(String value) {
		caption = value;
	}
	
	public String getString() {
		return this.caption;
	}
	
	/**
	 * The match uses equals, so it is exact and case-sensitive: "Core ID" gives CORE_ID, but "core
	 * id" or the constant name "CORE_ID" does not. Any unmatched input, including null, throws
	 * IndexOutOfBoundsException.
	 */
	public static EnumSortOptions fromString(String inputValue)
	{
		for (EnumSortOptions value : values()) {
			if (value.getString().equals(inputValue)) {
				return value;
			}
		}
		throw new IndexOutOfBoundsException("EnumSortOptions.fromString("
                    + inputValue + "): Invalid String value for EnumSortOptions");
	}
}
