/*
 * A breakpoint organizer element that also implements ICCSBreakpointContainer. Its equality is
 * limited to its own class, so it never matches a plain base organizer context.
 */
package com.ti.ccstudio.debug.ui.viewmodel.breakpoint;

import org.eclipse.cdt.dsf.debug.ui.viewmodel.breakpoints.BreakpointOrganizerVMContext;
import org.eclipse.cdt.dsf.debug.ui.viewmodel.breakpoints.BreakpointOrganizerVMNode;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.debug.core.model.IBreakpoint;

@SuppressWarnings("restriction")
public class CCSBreakpointOrganizerVMContext extends BreakpointOrganizerVMContext implements ICCSBreakpointContainer {

    public CCSBreakpointOrganizerVMContext(BreakpointOrganizerVMNode vmNode, IAdaptable category, IBreakpoint[] breakpoints) {
        super(vmNode, category, breakpoints);
    }

    /*
     * Need to reimplement this method to use CCSBreakpointOrganizerVMContext class instead of the
     * super class.
     */
    @Override
    public boolean equals(Object obj) {
        // Requires the same class and equal VM node, organizer and category; the breakpoint array
        // is not compared, so two contexts for one category with different breakpoints are equal.
        if (!(obj instanceof CCSBreakpointOrganizerVMContext &&
              ( getVMNode().equals(((BreakpointOrganizerVMContext)obj).getVMNode()) && 
                getOrganizer().equals(((BreakpointOrganizerVMContext)obj).getOrganizer()) &&
                getCategory().equals( ((BreakpointOrganizerVMContext)obj).getCategory() )
                ))) 
        {
            return false;
        }

        return true;
    }
}
