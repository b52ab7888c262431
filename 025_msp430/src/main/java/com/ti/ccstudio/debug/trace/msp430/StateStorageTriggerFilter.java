package com.ti.ccstudio.debug.trace.msp430;

import com.ti.ccstudio.debug.internal.breakpoint.BreakpointTargetData;
import com.ti.ccstudio.debug.internal.breakpoint.CCSBreakpoint;
import com.ti.debug.engine.IBreakpointProperty;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * A trace triggers view filter that only passes breakpoints with a property
 * value of "Trigger Storage"
 */
class StateStorageTriggerFilter extends ViewerFilter
{
    private static final String PROPERTY_VALUE = "Trigger Storage"; //$NON-NLS-1$
    private static final String PROPERTY_PATH = "Hardware Configuration.Type.Action";     //$NON-NLS-1$
    
    public StateStorageTriggerFilter()
    {}
    
    @Override
    public boolean select(Viewer viewer, Object parentElement, Object element)
    {
        // Any exception while reading the properties hides the breakpoint instead of breaking the
        // view.
        try
        {
            if (!(element instanceof CCSBreakpoint)) 
                return false;

            // get breakpoint properties
            CCSBreakpoint bp = (CCSBreakpoint)element;
            // Breakpoints whose data is not target data, including null, are rejected before any
            // property lookup.
            Object bpd = bp.getData();
            if (!(bpd instanceof BreakpointTargetData)) 
                return false;
            // The path is read as levels of the breakpoint's property tree; renaming any level
            // stops every breakpoint from passing.
            IBreakpointProperty bpp = ((BreakpointTargetData)bpd).bpDmc.getProperty(PROPERTY_PATH);
            
            // return true if property is correct.  return false any other property.
            String v = ((BreakpointTargetData)bpd).bpDmc.getPropertyValue(bpp);

            // The constant comes first so a null value is treated as a mismatch instead of
            // throwing.
            if (!PROPERTY_VALUE.equals(v)) 
                return false;
       
            return true;
        }
        catch (Exception e) 
        { 
            // any failure reading the properties filters the element out
        }

        return false;
    }
}
