// Stand-in for CDT DSF's IBreakpointLocationProvider: where a breakpoint is, for the disassembly part.
package org.eclipse.cdt.dsf.debug.internal.ui.disassembly.provisional;

import org.eclipse.cdt.core.IAddress;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.debug.core.model.IBreakpoint;

public interface IBreakpointLocationProvider {

	int getLineNumber(IBreakpoint breakpoint, IAdaptable debugContext);

	String getSourceFile(IBreakpoint breakpoint, IAdaptable debugContext);

	IAddress getLabelAddress(IBreakpoint breakpoint, IAdaptable debugContext);

	IAddress[] getAddresses(IBreakpoint breakpoint, IAdaptable debugContext);
}
