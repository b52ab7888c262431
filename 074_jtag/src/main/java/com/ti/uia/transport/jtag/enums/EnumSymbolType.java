package com.ti.uia.transport.jtag.enums;

public enum EnumSymbolType {
	/**
	 * 
	 * Global type is a global variable.
	 * 
	 * Function type is a function symbol.
	 * 
	 *
	 */
	Global,
	/**
	 * Declaration order fixes ordinal(): Global is 0 and Function is 1.
	 */
	Function;
	
}
