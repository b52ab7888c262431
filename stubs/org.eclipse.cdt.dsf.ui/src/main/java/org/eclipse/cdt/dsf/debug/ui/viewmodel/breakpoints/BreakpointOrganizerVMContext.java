// Stand-in for CDT DSF's BreakpointOrganizerVMContext: a category of a breakpoint organizer with its breakpoints.
package org.eclipse.cdt.dsf.debug.ui.viewmodel.breakpoints;

import java.util.Arrays;

import org.eclipse.cdt.dsf.ui.viewmodel.AbstractVMContext;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.internal.ui.breakpoints.provisional.IBreakpointContainer;
import org.eclipse.debug.internal.ui.breakpoints.provisional.IBreakpointOrganizer;

public class BreakpointOrganizerVMContext extends AbstractVMContext implements IBreakpointContainer {

	private final IAdaptable fCategory;
	private final IBreakpoint[] fBreakpoints;

	public BreakpointOrganizerVMContext(BreakpointOrganizerVMNode vmNode, IAdaptable category, IBreakpoint[] breakpoints) {
		super(vmNode);
		fCategory = category;
		fBreakpoints = breakpoints;
	}

	public IAdaptable getCategory() {
		return fCategory;
	}

	public IBreakpoint[] getBreakpoints() {
		return fBreakpoints;
	}

	public boolean contains(IBreakpoint breakpoint) {
		return Arrays.asList(fBreakpoints).contains(breakpoint);
	}

	public IBreakpointOrganizer getOrganizer() {
		return ((BreakpointOrganizerVMNode) getVMNode()).getOrganizer();
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof BreakpointOrganizerVMContext
				&& ((BreakpointOrganizerVMContext) obj).getVMNode() == getVMNode()
				&& ((BreakpointOrganizerVMContext) obj).fCategory.equals(fCategory);
	}

	@Override
	public int hashCode() {
		return fCategory.hashCode();
	}

	@Override
	public String toString() {
		return String.valueOf(fCategory);
	}
}
