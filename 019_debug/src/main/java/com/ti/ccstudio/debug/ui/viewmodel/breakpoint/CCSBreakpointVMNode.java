/*
 * Breakpoint node that wraps ICCSBreakpoint instances in CCSBreakpointVMContext so the CCS child
 * node and proxy strategy recognize them, and that offers no in-place cell editing.
 */
package com.ti.ccstudio.debug.ui.viewmodel.breakpoint;

import com.ti.ccstudio.debug.dsf.extensions.model.ICCSBreakpoint;

import org.eclipse.cdt.dsf.debug.ui.viewmodel.breakpoints.BreakpointVMNode;
import org.eclipse.cdt.dsf.debug.ui.viewmodel.breakpoints.BreakpointVMProvider;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IElementEditor;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.swt.widgets.Composite;

@SuppressWarnings("restriction")
public class CCSBreakpointVMNode extends BreakpointVMNode implements IElementEditor {

    public CCSBreakpointVMNode(BreakpointVMProvider provider) {
        super(provider);
    }

    /**
     * Returning null gives no editor for any column or element.
     */
    @Override
    public CellEditor getCellEditor(IPresentationContext context, String columnId, Object element, Composite parent) {
        return null;
    }

    @Override
    public ICellModifier getCellModifier(IPresentationContext context, Object element) {
        return null;

    }

    /**
     * Overrides the base factory under its own spelling; breakpoints not implementing
     * ICCSBreakpoint get the base element, which the CCS child node skips.
     */
    @Override
    protected Object createBreakpiontElement(IBreakpoint bp) {

        if (bp instanceof ICCSBreakpoint) {
            return new CCSBreakpointVMContext(this, bp);
        }

        return super.createBreakpiontElement(bp);
    }
}
