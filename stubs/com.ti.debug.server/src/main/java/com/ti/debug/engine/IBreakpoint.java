/*
 * Stand-in for the debug server's IBreakpoint (the native server is not shipped).
 */
package com.ti.debug.engine;

public interface IBreakpoint {
	int getBitfieldForIcon();
	IBreakpoint getClone();
	int getIdentifier();
	IBreakpointLocations getLocations();
	IBreakpointProperties getProperties();
	String getSerializationData();
	boolean getSystem();
	int getType();
	boolean hasUnresolvedSymbolFile();
	boolean isAdded();
	boolean isCounter();
	boolean isEnabled();
	boolean isHardware();
	void setLocation(int index, IBreakpointLocation location);
	void setPrecisePCBreak(IBreakpointLocation location);
	void setProperties(IBreakpointProperties properties);
}
