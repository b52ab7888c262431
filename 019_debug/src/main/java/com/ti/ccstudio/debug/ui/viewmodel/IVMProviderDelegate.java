/*
 * Lets extensions supply a view-model provider for a given adapter, presentation context and
 * session; returning null passes the request on to other delegates.
 */
package com.ti.ccstudio.debug.ui.viewmodel;

import org.eclipse.cdt.dsf.debug.ui.viewmodel.AbstractDebugVMAdapter;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.cdt.dsf.ui.viewmodel.IVMProvider;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext;

public interface 
IVMProviderDelegate 
{
    
    IVMProvider 
    createViewModelProvider(
        AbstractDebugVMAdapter adapter, 
        IPresentationContext context, 
        DsfSession session);
}
