package com.ti.ccstudio.debug.memoryserver.configoptions;

/**
 * The kinds of option a client of the memory server finds in its options.
 */
public enum EnumConfigOptionType {
	/**
	 * ConfigOptionList uses CONFIG_OPTION_LIST; the level and analysis enable options are booleans
	 * with a type of their own.
	 */
	BOOLEAN, CONFIG_OPTION_LIST, MEMORY_LEVEL_ENABLE, MEMORY_ANALYSIS_ENABLE
}
