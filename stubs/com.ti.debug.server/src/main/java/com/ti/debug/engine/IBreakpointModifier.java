/*
 * Stand-in for the debug server's IBreakpointModifier (the native server is not shipped).
 */
package com.ti.debug.engine;

import com.ti.debug.engine.events.types.IObjectEvent;
import com.ti.debug.properties.IGroup;

public interface IBreakpointModifier extends IBreakpointManager {
	void add(IBreakpoint breakpoint);
	void addAndPlaceInLastDebugState(IBreakpoint breakpoint);
	boolean allowUserToModify(int type);
	IGroup createGroup(String name);
	void deleteGroup(String name);
	void disable(IBreakpoint breakpoint);
	void enable(IBreakpoint breakpoint);
	void forceSourceFileResolve();
	String getGroup(int index);
	int getNumGroups();
	void modify(IBreakpoint breakpoint, IBreakpointProperties properties);
	void modify(IBreakpoint breakpoint, String data);
	IObjectEvent onBreakpointAdded();
	IObjectEvent onBreakpointHit();
	IObjectEvent onBreakpointRemoved();
	IObjectEvent onModified();
	IObjectEvent onSourceFileResolve();
	void remove(IBreakpoint breakpoint);
	void setSkipBreakpoints(boolean skip);
}
