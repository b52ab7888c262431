/*
 * Stand-in for the debug server's IRegisterGroup (the native server is not shipped).
 */
package com.ti.debug.engine;

import java.util.List;

public interface IRegisterGroup extends INamedObject {
	String getAlias();
	String getDescription();
	int getIndexInParent();
	IRegisterGroupElement getParent();
	List<IRegister> getRegisters();
	List<IRegisterGroup> getSubGroups();
}
