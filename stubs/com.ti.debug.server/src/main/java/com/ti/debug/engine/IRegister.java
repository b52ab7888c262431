/*
 * Stand-in for the debug server's IRegister (the native server is not shipped).
 */
package com.ti.debug.engine;

import java.util.List;

public interface IRegister extends INamedObject {
	long getAddress();
	String getAlias();
	int getBitLength();
	List<IRegisterBitfield> getBitfields();
	String getDescription();
	String getExpression();
	int getIndexInParent();
	String getName();
	int getPage();
	IRegisterGroupElement getParent();
	boolean isMemoryMappedRegister();
	boolean isReadable();
	boolean isWriteable();
}
