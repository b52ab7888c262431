/*
 * Stand-in for the debug server's IRegisterBitfield (the native server is not shipped).
 */
package com.ti.debug.engine;

import java.util.List;

public interface IRegisterBitfield extends INamedObject {
	String getAlias();
	String getDescription();
	int getEndBit();
	List<IRegisterBitfieldEnum> getEnums();
	String getExpression();
	int getIndexInParent();
	int getLength();
	IRegisterGroupElement getParent();
	int getStartBit();
	boolean isReadable();
	boolean isWriteable();
}
