package com.ti.ccstudio.debug.ui.viewmodel.breakpoint;

import org.eclipse.debug.internal.ui.breakpoints.provisional.IBreakpointContainer;

/**
 * Marks breakpoint containers of this debugger while adding no members to IBreakpointContainer.
 */
public interface ICCSBreakpointContainer extends IBreakpointContainer {
};
