/*
 * Supplies in-place editing for breakpoint rows. getCellEditor gives a plain text editor for any
 * non-null column of a view-model context that wraps a CCS breakpoint. getCellModifier returns a
 * new BreakpointElementCellModifier on every call, whatever the element.
 */
package com.ti.ccstudio.debug.internal.ui.breakpoint.decorators;

import com.ti.ccstudio.debug.dsf.extensions.model.ICCSBreakpoint;
import com.ti.ccstudio.debug.ui.viewmodel.breakpoint.CCSBreakpointVMContext;

import org.eclipse.debug.internal.ui.viewers.model.provisional.IElementEditor;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Composite;

/**
 * Assigns a cell editor and cell modifier to a breakpoint property.
 */
public class BreakpointElementEditor implements IElementEditor
{
    public CellEditor getCellEditor( IPresentationContext context, String columnId, Object element, Composite parent )
    {
        // Both the context type and the wrapped breakpoint's type are checked, so a context
        // holding some other breakpoint gets no editor.
        if (element instanceof CCSBreakpointVMContext &&
            (((CCSBreakpointVMContext)element).getBreakpoint()) instanceof ICCSBreakpoint)
        {
            if (columnId != null)
            {
                return new TextCellEditor( parent );
            }
        }

        return null;
    }

    public ICellModifier getCellModifier( IPresentationContext context, Object element )
    {
        return new BreakpointElementCellModifier();
    }
}
