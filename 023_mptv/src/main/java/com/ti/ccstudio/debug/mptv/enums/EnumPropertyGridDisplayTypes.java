package com.ti.ccstudio.debug.mptv.enums;

/**
 * enum EnumPropertyGridDisplayTypes: Display types for property grid entries
 */
public enum EnumPropertyGridDisplayTypes{
	/**
	 * The list of possible display types
	 */
	None,
	/**
	 * These are the display types for property grid entries.
	 */
	Bool,
	Int,
	String,
	StringList,
	CheckBox,
	NestedPropertyBag,
	ListOfPropertyBags
	}
