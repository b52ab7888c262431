package com.ti.ccstudio.debug.dsf.extensions.model;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.model.IBreakpoint;

/**
 * A breakpoint of the debugger: its type, whether it is a hardware one, the address and symbol it
 * is set at and the data the debug engine keeps with it.
 */
public interface ICCSBreakpoint extends IBreakpoint {

	void setType(int type) throws CoreException;

	int getType() throws CoreException;

	/**
	 * No setter is declared for this.
	 */
	boolean isHardware() throws CoreException;

	void setAddress(IAddress address) throws CoreException;

	IAddress getAddress() throws CoreException;

	void setSymbolInfo(ISymbolInfo symbolInfo, boolean override) throws CoreException;

	ISymbolInfo getSymbolInfo() throws CoreException;

	void setData(Object data) throws CoreException;

	Object getData() throws CoreException;

	void setDSCallback(boolean callback);

	boolean isDSCallback();
}
