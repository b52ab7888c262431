/*
 * Gives the debug views shared label, editor and breakpoint-location helpers for CCS breakpoint
 * elements. getAdapter picks one of four static instances by the requested adapter type and the
 * element's kind, and getAdapterList advertises the three types it can answer. The instances are
 * created once when the class loads and serve every element, so any state they hold, such as the
 * location provider's current thread, is shared by all breakpoints.
 */
package com.ti.ccstudio.debug.internal.ui.breakpoint.decorators;

import com.ti.ccstudio.debug.dsf.extensions.model.ICCSBreakpoint;
import com.ti.ccstudio.debug.ui.viewmodel.breakpoint.CCSBreakpointVMContext;
import com.ti.ccstudio.debug.ui.viewmodel.breakpoint.ICCSBreakpointContainer;

import org.eclipse.cdt.dsf.debug.internal.ui.disassembly.provisional.IBreakpointLocationProvider;
import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IElementEditor;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IElementLabelProvider;

/**
 * Provides common label, image and editor providers for most breakpoint types
 */
public class BreakpointElementAdapterFactory implements IAdapterFactory
{
    private static IElementLabelProvider fgLPContainer = new BreakpointContainerLabelProvider();
    private static IElementLabelProvider fgLPBreakpoint = new BreakpointLabelProvider();
    private static IElementEditor fgEEBreakpoint = new BreakpointElementEditor();
    /**
     * Its constructor registers it as a debug-context listener, so this single instance follows
     * the active thread for every breakpoint it is asked about.
     */
    private static IBreakpointLocationProvider fgLocationProvider = new BreakpointLocationProvider();
    
    @SuppressWarnings("unchecked")
    public Object getAdapter( Object adaptableObject, Class adapterType )
    {
        // Label providers depend on element kind: a breakpoint gets the per-column breakpoint
        // provider and a container gets the container provider. Any other element falls through to
        // the later tests.
        if (adapterType.equals( IElementLabelProvider.class ))
        {
            if (adaptableObject instanceof ICCSBreakpoint)
            {
                return fgLPBreakpoint;
            }
            else if (adaptableObject instanceof ICCSBreakpointContainer)
            {
                return fgLPContainer;
            }
        }
        // Editing is offered only for view-model contexts, not for raw breakpoint objects.
        if (adapterType.equals( IElementEditor.class ) && adaptableObject instanceof CCSBreakpointVMContext)
        {
            return fgEEBreakpoint;
        }
        if (adapterType.equals( IBreakpointLocationProvider.class ) && adaptableObject instanceof ICCSBreakpoint)
        {
            return fgLocationProvider;
        }
        // Null tells the adapter manager that this factory has no adapter for this element and
        // type pair.
        return null;
    }

    /**
     * @see org.eclipse.core.runtime.IAdapterFactory#getAdapterList()
     */
    @SuppressWarnings("unchecked")
    public Class[] getAdapterList()
    {
        return new Class[] { IElementLabelProvider.class, IElementEditor.class, IBreakpointLocationProvider.class };
    }
}
