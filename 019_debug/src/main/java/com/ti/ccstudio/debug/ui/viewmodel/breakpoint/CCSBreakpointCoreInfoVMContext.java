/*
 * Identifies one sync-core row under a breakpoint by its breakpoint DM context, sync core and
 * position index. Two contexts built separately for the same core at the same index compare equal
 * and hash alike; the owning node takes no part in either.
 */
package com.ti.ccstudio.debug.ui.viewmodel.breakpoint;

import com.ti.ccstudio.debug.service.contexts.BreakpointDMContext;

import org.eclipse.cdt.dsf.ui.viewmodel.AbstractVMContext;
import org.eclipse.cdt.dsf.ui.viewmodel.IVMNode;

/**
 * This context corresponds to breakpoint sync core (BreakpointDMContext.SyncCore) information element
 * related to breakpoint instance (CCSBreakpoint).
 *
 */
@SuppressWarnings("restriction")
public class CCSBreakpointCoreInfoVMContext extends AbstractVMContext {

    BreakpointDMContext breakpointDmc;
    BreakpointDMContext.SyncCore syncCore;
    Integer index;

    public CCSBreakpointCoreInfoVMContext(IVMNode node, BreakpointDMContext breakpointDmc, BreakpointDMContext.SyncCore syncCore, int idx) {
        super(node);
        this.breakpointDmc  = breakpointDmc;
        this.syncCore       = syncCore;
        this.index          = idx;
    }

    @Override
    public boolean equals(Object obj) {
        // Equal only when the other object is of this class and all three fields are equal by
        // their own equals.
        if (!(obj instanceof CCSBreakpointCoreInfoVMContext && 
              ((CCSBreakpointCoreInfoVMContext)obj).breakpointDmc.equals(breakpointDmc) && 
              ((CCSBreakpointCoreInfoVMContext)obj).syncCore.equals(syncCore) &&
              ((CCSBreakpointCoreInfoVMContext)obj).index.equals(index))) 
        {
            return false;
        }

        return true;
    }
    
    @Override
    public int hashCode() {
        // Summing the three field hashes stays consistent with equals, since equal objects have
        // equal fields.
        return breakpointDmc.hashCode() + syncCore.hashCode() + index.hashCode();
    }
}
