/*
 * Decides whether an imported breakpoint's attribute map describes an existing breakpoint by
 * comparing the breakpoint type and creation timestamp stored on that breakpoint's marker;
 * verification does nothing.
 */
package com.ti.ccstudio.debug.internal.breakpoint;

import java.util.Map;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IBreakpointImportParticipant;

public class CCSBreakpointImportParticipant implements IBreakpointImportParticipant {

	@SuppressWarnings("rawtypes")
	public boolean matches(Map attributes, IBreakpoint breakpoint) throws CoreException {
		IMarker marker = breakpoint.getMarker();
		Integer type = (Integer)attributes.get(CCSBreakpoint.ATTR_TYPE);
		String timeStamp = (String)attributes.get(CCSBreakpoint.ATTR_TIMESTAMP);
		// Both values must agree; a marker with no type attribute reads as 0, and the timestamp is
		// compared as the stored string.
		if (marker.getAttribute(CCSBreakpoint.ATTR_TYPE, 0) == type.intValue() && marker.getAttribute(CCSBreakpoint.ATTR_TIMESTAMP).equals(timeStamp)) {
			return true;
		}
		return false;
	}

	public void verify(IBreakpoint breakpoint) throws CoreException {
	}
}
