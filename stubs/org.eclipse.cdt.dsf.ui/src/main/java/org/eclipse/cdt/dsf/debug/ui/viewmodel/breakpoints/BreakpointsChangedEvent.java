// Stand-in for CDT DSF's BreakpointsChangedEvent: the platform's breakpoints were added, removed or changed.
package org.eclipse.cdt.dsf.debug.ui.viewmodel.breakpoints;

import org.eclipse.debug.core.model.IBreakpoint;

public class BreakpointsChangedEvent {

	public enum Type {
		ADDED, REMOVED, CHANGED
	}

	private final Type fType;
	private final IBreakpoint[] fBreakpoints;

	public BreakpointsChangedEvent(Type type, IBreakpoint[] breakpoints) {
		fType = type;
		fBreakpoints = breakpoints;
	}

	public Type getType() {
		return fType;
	}

	public IBreakpoint[] getBreakpoints() {
		return fBreakpoints;
	}
}
