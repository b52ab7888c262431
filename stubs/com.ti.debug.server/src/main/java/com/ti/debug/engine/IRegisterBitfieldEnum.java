/*
 * Stand-in for the debug server's IRegisterBitfieldEnum (the native server is not shipped).
 */
package com.ti.debug.engine;

public interface IRegisterBitfieldEnum {
	String getDescription();
	String getName();
	int getValue();
}
