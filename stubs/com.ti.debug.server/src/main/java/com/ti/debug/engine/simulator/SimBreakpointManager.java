/*
 * Part of the stand-in for the debug server (the native server is not shipped): the breakpoint
 * manager of a simulated CPU. It keeps the breakpoints added to it; running stops at them.
 * Breakpoint groups are not supported.
 */
package com.ti.debug.engine.simulator;

import com.ti.debug.engine.IBreakpoint;
import com.ti.debug.engine.IBreakpointLocation;
import com.ti.debug.engine.IBreakpointModifier;
import com.ti.debug.engine.IBreakpointProperties;
import com.ti.debug.engine.events.types.IObjectEvent;

final class SimBreakpointManager implements IBreakpointModifier {

	private static final String[] TYPES = { "Breakpoint", "Hardware Breakpoint" };

	private final SimTarget target;
	private final Events.Obj<Object> onSourceFileResolve = new Events.Obj<Object>();

	SimBreakpointManager(SimTarget target) {
		this.target = target;
	}

	public IBreakpoint createBreakpoint(int type) {
		if (type < 0 || type >= TYPES.length) {
			throw new BreakpointException("Unknown breakpoint type " + type);
		}
		return new SimBreakpoint(target, type);
	}

	public IBreakpoint createBreakpointFromString(String data) {
		return SimBreakpoint.fromString(target, data);
	}

	public IBreakpointLocation createLocation() {
		return new SimBreakpoint.Location(target);
	}

	public String getBreakpointType(int index) {
		return TYPES[index];
	}

	public int getNumBreakpointTypes() {
		return TYPES.length;
	}

	public boolean allowUserToModify(int type) {
		return true;
	}

	public void add(IBreakpoint breakpoint) {
		final SimBreakpoint bp = (SimBreakpoint) breakpoint;
		if (!bp.hasAddress()) {
			throw new BreakpointExpectedException("The breakpoint location cannot be resolved.");
		}
		synchronized (target) {
			bp.added = true;
			target.breakpoints.add(bp);
		}
		target.app.post(() -> target.onBreakpointAdded.fire(new SimData.EventData<IBreakpoint>(bp)));
	}

	public void addAndPlaceInLastDebugState(IBreakpoint breakpoint) {
		add(breakpoint);
	}

	public void remove(IBreakpoint breakpoint) {
		final SimBreakpoint bp = (SimBreakpoint) breakpoint;
		synchronized (target) {
			bp.added = false;
			target.breakpoints.remove(bp);
			target.debugState.remove(bp);
		}
		target.app.post(() -> target.onBreakpointRemoved.fire(new SimData.EventData<IBreakpoint>(bp)));
	}

	private void setEnabled(IBreakpoint breakpoint, boolean enabled) {
		final SimBreakpoint bp = (SimBreakpoint) breakpoint;
		synchronized (target) {
			bp.enabled = enabled;
		}
		target.app.post(() -> target.onBreakpointModified.fire(new SimData.EventData<IBreakpoint>(bp)));
	}

	public void enable(IBreakpoint breakpoint) {
		setEnabled(breakpoint, true);
	}

	public void disable(IBreakpoint breakpoint) {
		setEnabled(breakpoint, false);
	}

	public void modify(IBreakpoint breakpoint, IBreakpointProperties properties) {
		breakpoint.setProperties(properties);
		target.app.post(() -> target.onBreakpointModified.fire(new SimData.EventData<IBreakpoint>(breakpoint)));
	}

	public void modify(IBreakpoint breakpoint, String data) {
		SimBreakpoint from = SimBreakpoint.fromString(target, data);
		breakpoint.setPrecisePCBreak(from.getLocations().getItem(0));
		setEnabled(breakpoint, from.enabled);
	}

	public void setSkipBreakpoints(boolean skip) {
		synchronized (target) {
			target.skipBreakpoints = skip;
		}
	}

	public int getNumGroups() {
		return 0;
	}

	public String getGroup(int index) {
		throw new BreakpointException("The simulated target has no breakpoint groups.");
	}

	public com.ti.debug.properties.IGroup createGroup(String name) {
		throw new BreakpointException("The simulated target has no breakpoint groups.");
	}

	public void deleteGroup(String name) {
		throw new BreakpointException("The simulated target has no breakpoint groups.");
	}

	public void forceSourceFileResolve() {
		// no source files to resolve
	}

	public IObjectEvent onBreakpointAdded() {
		return target.onBreakpointAdded;
	}

	public IObjectEvent onBreakpointRemoved() {
		return target.onBreakpointRemoved;
	}

	public IObjectEvent onModified() {
		return target.onBreakpointModified;
	}

	public IObjectEvent onBreakpointHit() {
		return target.onBreakpointHit;
	}

	public IObjectEvent onSourceFileResolve() {
		return onSourceFileResolve;
	}
}
