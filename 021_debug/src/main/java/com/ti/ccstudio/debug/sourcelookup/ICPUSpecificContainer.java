/*
 * Declares a context-dependent source container named by a CPU, whose children can be added to or
 * replaced wholesale.
 */
package com.ti.ccstudio.debug.sourcelookup;

import org.eclipse.debug.core.sourcelookup.ISourceContainer;

public interface ICPUSpecificContainer extends IContextDependantSourceContainer
{
	String getCPUName();	
	void addSourceContainers(ISourceContainer[] containers, boolean allowDuplicate);
	void setSourceContainers(ISourceContainer[] containers);
}
