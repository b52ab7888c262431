/*
 * Marks a breakpoint element as CCS-specific without adding state; the child node and proxy
 * strategy test for this class to pick out CCS breakpoints.
 */
package com.ti.ccstudio.debug.ui.viewmodel.breakpoint;

import org.eclipse.cdt.dsf.debug.ui.viewmodel.breakpoints.BreakpointVMContext;
import org.eclipse.cdt.dsf.debug.ui.viewmodel.breakpoints.BreakpointVMNode;
import org.eclipse.debug.core.model.IBreakpoint;

@SuppressWarnings("restriction")
public class CCSBreakpointVMContext extends BreakpointVMContext {

    public CCSBreakpointVMContext(BreakpointVMNode node, IBreakpoint breakpoint) {
        super(node, breakpoint);
    }

}
