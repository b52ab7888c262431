/*
 * Stand-in for the debug server's IBreakpointLocation (the native server is not shipped).
 */
package com.ti.debug.engine;

public interface IBreakpointLocation {
	long getAddressLocation();
	int getPage();
	String getSourceLocation(int[] line, String[] file);
	String getSymbolicLocation();
	boolean hasAddressLocation();
	boolean hasSourceLocation();
	boolean hasSymbolicLocation();
	boolean isAddressBased();
	boolean isSourceBased();
	boolean isSymbolicBased();
	void setAddressLocation(long address);
	void setSourceLocation(int line, String file);
	void setSymbolicLocation(String symbol);
	void setSymbolicLocation(String symbol, ILValue lvalue);
}
