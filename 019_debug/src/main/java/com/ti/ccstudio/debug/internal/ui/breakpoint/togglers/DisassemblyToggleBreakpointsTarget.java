/*
 * Adds or removes address breakpoints from the Disassembly view. Both the generic and the line
 * toggle entry points lead to the same address-based logic, which reads the start address of the
 * disassembly selection. Existing breakpoints are found by scanning the breakpoint manager for
 * this debug model and comparing addresses; if any match they are all removed, otherwise one new
 * CCSBreakpoint is created at that address.
 */
package com.ti.ccstudio.debug.internal.ui.breakpoint.togglers;

import com.ti.ccstudio.debug.dsf.extensions.model.ICCSBreakpoint;
import com.ti.ccstudio.debug.internal.breakpoint.CCSBreakpoint;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.IAddress;
import org.eclipse.cdt.dsf.debug.internal.ui.disassembly.provisional.IDisassemblyPart;
import org.eclipse.cdt.dsf.debug.internal.ui.disassembly.provisional.IDisassemblySelection;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Toggles address breakpoints on the instructions selected in the Disassembly view.
 */
public class DisassemblyToggleBreakpointsTarget
    extends AbstractToggleBreakpointsTarget
{
    public DisassemblyToggleBreakpointsTarget() {
        super();
    }

    @Override
    public boolean canToggleBreakpoints(
        final IWorkbenchPart part,
        final ISelection selection)
    {
        // Generic toggling uses the same rules as line toggling.
        return canToggleLineBreakpoints(part, selection);
    }

    @Override
    public boolean canToggleLineBreakpoints(
        final IWorkbenchPart part,
        final ISelection selection)
    {
        // A disassembly selection without a start address, for example an empty one, cannot be
        // toggled.
        return part instanceof IDisassemblyPart && selection instanceof IDisassemblySelection
            && ((IDisassemblySelection) selection).getStartAddress() != null;
    }

    @Override
    public void toggleBreakpoints(
        final IWorkbenchPart part,
        final ISelection selection) throws CoreException
    {
        // Same path as a line toggle, so the two entry points behave alike.
        toggleLineBreakpoints(part, selection);
    }

    /**
     * Removes the breakpoints at the selected address; when there are none, adds one.
     */
    @Override
    public void toggleLineBreakpoints(
        final IWorkbenchPart part,
        final ISelection selection) throws CoreException
    {
        if (!canToggleLineBreakpoints(part, selection)) {
            return;
        }
        IAddress address = ((IDisassemblySelection) selection).getStartAddress();
        IBreakpoint[] bps = getBreakpointsAtAddress(address);
        if (bps.length != 0) {
            // Every breakpoint at the address is removed at once; true also deletes their markers.
            fManager.removeBreakpoints(bps, true);
        }
        else {
            // The width is passed in bits: getSize() gives the address size in bytes, so a 4-byte
            // address gives 32.
            fManager.addBreakpoint(new CCSBreakpoint(address.getValue(), address.getSize() * 8, 0, true));
        }
    }

    private IBreakpoint[] getBreakpointsAtAddress(final IAddress address)
    {
        List<IBreakpoint> breakpoints = new ArrayList<IBreakpoint>();
        // Only breakpoints of this debug model are scanned; breakpoints of other models at the
        // same address are ignored.
        for (IBreakpoint bp : fManager.getBreakpoints("com.ti.ccstudio.debug.debugModel")) { //$NON-NLS-1$
            if (bp instanceof ICCSBreakpoint) {
                try {
                    com.ti.ccstudio.debug.dsf.extensions.model.IAddress bpAddress = ((ICCSBreakpoint) bp).getAddress();
                    // Values must be exactly equal, so a breakpoint inside a longer instruction
                    // but not at its start address does not match.
                    if (bpAddress != null && bpAddress.getValue().equals(address.getValue())) {
                        breakpoints.add(bp);
                    }
                }
                catch (CoreException e) {
                    // a breakpoint whose address can't be read is not at the address
                }
            }
        }
        return breakpoints.toArray(new IBreakpoint[0]);
    }
}
