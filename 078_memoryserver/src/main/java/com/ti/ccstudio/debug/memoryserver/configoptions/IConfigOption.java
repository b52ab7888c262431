package com.ti.ccstudio.debug.memoryserver.configoptions;

/**
 * An option of the memory server that a client may read and set, possibly holding a nested
 * list of options.
 */
public interface IConfigOption {

	String getName();

	EnumConfigOptionType getConfigOptionType();

	boolean isOptionEnabled();

	/**
	 * Switches the option on or off for the client that holds it.
	 */
	void setIsOptionEnabled(boolean enabled);

	/**
	 * In ConfigOption, true only when the nested list has entries; an empty list counts as none.
	 */
	boolean hasNestedConfigOptionList();

	IConfigOptionList getNestedConfigOptionList();
}
