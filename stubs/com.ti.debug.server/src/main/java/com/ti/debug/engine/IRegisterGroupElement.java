/*
 * Stand-in for the debug server's IRegisterGroupElement (the native server is not shipped).
 */
package com.ti.debug.engine;

import java.util.List;

public interface IRegisterGroupElement {
	String getAlias();
	String getName();
	IRegisterGroupElement getParent();
	List<IRegisterGroup> getSubGroups();
	boolean isMemoryMappedRegister();
}
