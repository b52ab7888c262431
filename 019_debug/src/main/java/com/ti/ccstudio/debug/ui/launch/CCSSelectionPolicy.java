package com.ti.ccstudio.debug.ui.launch;

import com.ti.ccstudio.debug.internal.ui.CCSPinProvider;
import com.ti.ccstudio.debug.service.contexts.IExecutionNodeDMContext;
import com.ti.ccstudio.debug.service.contexts.IVurtualDMContainer;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;

import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.debug.service.IStack;
import org.eclipse.cdt.dsf.debug.ui.viewmodel.launch.DefaultDsfSelectionPolicy;
import org.eclipse.cdt.dsf.ui.viewmodel.datamodel.IDMVMContext;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * A wrapper for the default DSF policy. This is do we have control over 
 *   the selection changes made in the user interface. 
 * 
 * The CCS implementation carefully inspects the type of the selection and
 *   the type of the last selection. If that match a set of rules.
 *   
 */
@SuppressWarnings("restriction")
public class CCSSelectionPolicy extends DefaultDsfSelectionPolicy {
    
    private ISelection fCandidate;
    
    public CCSSelectionPolicy(IDMContext dmContext) {
        super(dmContext);
    }
    
    @Override
    public boolean contains(ISelection selection, IPresentationContext context) {
        return super.contains(selection, context);
    }
    
    /**
     * In the Debug view an existing multi-selection is never overridden.
     */
    @Override
    public boolean overrides(ISelection existing, ISelection candidate, IPresentationContext context) {
        // A multi-selection in the Debug view is kept even if another policy would replace it, and
        // the candidate is then not cached.
        if( "org.eclipse.debug.ui.DebugView".equals(context.getId()) ){
            if( existing instanceof IStructuredSelection ){
                IStructuredSelection ssExisting = (IStructuredSelection)existing;
                if( ssExisting.size() > 1 )
                    return false;
            }
        }
        
        // Cache the candidate for the later.
        fCandidate = candidate;
        return super.overrides(existing, candidate, context);
    }
    
    @Override
    protected boolean overrides(Object existing, Object candidate) {
        // No existing selection, or the same object again, always lets the candidate win.
        if (existing == null || existing.equals(candidate))
            return true;
        
        // The workflow is for the Virtual Execution Group to 
        // must be the current selection. Then selecting its
        // stack frames must automatically succeed.
        if( existing instanceof IDMVMContext && candidate instanceof IDMVMContext ){
            IDMContext curr = ((IDMVMContext)existing).getDMContext();
            IDMContext cand = ((IDMVMContext)candidate).getDMContext();
            // A stack frame under an execution node belonging to the selected group does not
            // replace the group selection; the pin provider is told of the candidate instead.
            if( curr instanceof IVurtualDMContainer && cand instanceof IStack.IFrameDMContext ){
                IVurtualDMContainer currContainer = (IVurtualDMContainer)curr;
                
                // Any stack frame of the selected execution node is fine.
                IExecutionNodeDMContext candExecNode = (IExecutionNodeDMContext)DMContexts.getAncestorOfType(cand, IExecutionNodeDMContext.class);
                if( candExecNode != null && currContainer.equals(candExecNode.getGroup()) ){
                    fireFakeSelection(candidate);
                    return false;
                }
            }
        }
        
        // Whenever the candidate is rejected the pin provider is notified, so views tracking the
        // thread can follow it.
        boolean b = super.overrides(existing, candidate);
        if( b == false )
            fireFakeSelection(candidate);
        return b;
    } 
    
    private void fireFakeSelection(Object candidate) {
        if( candidate instanceof IDMVMContext ){
            ThreadDMContext threadDmc = (ThreadDMContext)DMContexts.getAncestorOfType(((IDMVMContext) candidate).getDMContext(), ThreadDMContext.class);
            // Candidates with no ThreadDMContext ancestor produce no notification.
            if( threadDmc == null )
                return;
            CCSPinProvider.invalidateSelection(threadDmc.getDisplayName(), fCandidate);
        }
    } 
    
    @Override
    public boolean isSticky(ISelection selection, IPresentationContext context) {
        return super.isSticky(selection, context);
    }
    
    @Override
    public ISelection replaceInvalidSelection(ISelection invalidSelection, ISelection newSelection) {    
        return super.replaceInvalidSelection(invalidSelection, newSelection);    
    } 

}
