/*
 * Debug data-model context whose id is built from a parent context and a sub-id, and whose only
 * parent is that context.
 */
package com.ti.ccstudio.lerm.model;

import com.ti.ccstudio.debug.service.contexts.AbstractCCSDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;

import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.cdt.dsf.datamodel.IDMContext;

public  class MyDMContext extends AbstractCCSDMContext
{
    protected int hashcode = 0;
    
    public MyDMContext(ThreadDMContext threadctx, String subId) 
    {
        // For example, a thread id "t1" with subId "expr" yields the id "t1_expr".
        super(threadctx.getSessionId(), threadctx.getId() +"_" + subId, new IDMContext[] { threadctx });
    }
    
    public MyDMContext(AbstractCCSDMContext parent, String subId) 
    {
        super(parent.getSessionId(), parent.getId() +"_" + subId, new IDMContext[] { parent });
    }
    
    public MyDMContext(String sessionId, IDMContext parent, String subId) 
    {
        // The parent's id is not used here, so the same subId under different parents gives the
        // same "idmctx_" id.
        super(sessionId, "idmctx_" + subId,  new IDMContext[] { parent });
    }
    
    @Override
    public int hashCode() 
    {
    	// Zero marks "not yet computed"; if super.hashCode() itself returns 0, it is recomputed on
    	// every call.
    	if(hashcode == 0)
    	{
    		hashcode = super.hashCode();
    	}
        return hashcode;
        
    }    
    
    protected ThreadDMContext getThreadDMContext() 
    {
        return (ThreadDMContext)DMContexts.getAncestorOfType(this, ThreadDMContext.class);
    }    
}
