// Stand-in for CDT DSF's BreakpointVMContext: a breakpoint element of the breakpoints view model.
package org.eclipse.cdt.dsf.debug.ui.viewmodel.breakpoints;

import org.eclipse.cdt.dsf.ui.viewmodel.AbstractVMContext;
import org.eclipse.cdt.dsf.ui.viewmodel.IVMNode;
import org.eclipse.debug.core.model.IBreakpoint;

public class BreakpointVMContext extends AbstractVMContext {

	private final IBreakpoint fBreakpoint;

	public BreakpointVMContext(IVMNode node, IBreakpoint breakpoint) {
		super(node);
		fBreakpoint = breakpoint;
	}

	public IBreakpoint getBreakpoint() {
		return fBreakpoint;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getAdapter(Class<T> adapter) {
		if (adapter.isInstance(fBreakpoint)) {
			return (T) fBreakpoint;
		}
		T a = super.getAdapter(adapter);
		return a != null ? a : fBreakpoint.getAdapter(adapter);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof BreakpointVMContext && ((BreakpointVMContext) obj).fBreakpoint.equals(fBreakpoint);
	}

	@Override
	public int hashCode() {
		return fBreakpoint.hashCode();
	}

	@Override
	public String toString() {
		return fBreakpoint.toString();
	}
}
