// Stand-in for CDT DSF's BreakpointVMModelProxyStrategy: the model proxy of the breakpoints view; checking an
// element enables or disables its breakpoints.
package org.eclipse.cdt.dsf.debug.ui.viewmodel.breakpoints;

import org.eclipse.cdt.dsf.ui.viewmodel.AbstractVMProvider;
import org.eclipse.cdt.dsf.ui.viewmodel.DefaultVMModelProxyStrategy;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.internal.ui.viewers.model.provisional.ICheckboxModelProxy;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext;
import org.eclipse.jface.viewers.TreePath;

public class BreakpointVMModelProxyStrategy extends DefaultVMModelProxyStrategy implements ICheckboxModelProxy {

	public BreakpointVMModelProxyStrategy(AbstractVMProvider provider, Object rootElement) {
		super(provider, rootElement);
	}

	public boolean setChecked(IPresentationContext context, Object viewerInput, TreePath path, boolean checked) {
		Object element = path.getLastSegment();
		IBreakpoint[] breakpoints;
		if (element instanceof BreakpointVMContext) {
			breakpoints = new IBreakpoint[] { ((BreakpointVMContext) element).getBreakpoint() };
		} else if (element instanceof BreakpointOrganizerVMContext) {
			breakpoints = ((BreakpointOrganizerVMContext) element).getBreakpoints();
		} else {
			return false;
		}
		try {
			for (IBreakpoint bp : breakpoints) {
				bp.setEnabled(checked);
			}
			return true;
		} catch (CoreException e) {
			return false;
		}
	}
}
