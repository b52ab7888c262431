package com.ti.ccstudio.leru.bind;

import com.ti.ccstudio.debug.ui.viewmodel.IVMProviderDelegate;
import com.ti.ccstudio.leru.model.ExprViewModel;
import com.ti.ccstudio.leru.model.RegViewModel;
import com.ti.ccstudio.leru.model.VarViewModel;

import org.eclipse.cdt.dsf.debug.ui.viewmodel.AbstractDebugVMAdapter;
import org.eclipse.cdt.dsf.debug.ui.viewmodel.expression.ExpressionVMProvider;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.cdt.dsf.ui.viewmodel.IVMProvider;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext;

/**
 * ViewModel provider delegate.
 *
 * Hooks up our own view models for the variables, expressions,
 * expression hover and registers views.
 */

public class VMProviderDelegate implements IVMProviderDelegate {

    /**
     * Create View Model Provider delegate.
     *
     * @param viewer Viewer that will be pairing with the VMProvider. The VM
     *               provider must be created by using this viewer's associated 
     *               AbstractDebugVMAdapter adapter.
     * @param settings Presentation context in which the new provider would be use
     * @param session DSF session that which the provider will use.
     *
     * @return the view model provider for the context's view, or null if none.
     */
    public IVMProvider createViewModelProvider( AbstractDebugVMAdapter viewer,
                                                IPresentationContext settings,
                                                DsfSession session )
    {
    	// A missing viewer, context or session yields no provider, which leaves the view to fall
    	// back to whatever default it has.
    	if (settings == null || session == null || viewer == null)
    		return null;
    	// The presentation context id names the view; exact string match, so an unknown or renamed
    	// view id falls through to null.
    	String cid = settings.getId();
    	if ("org.eclipse.debug.ui.VariableView".equals(cid))
    		return new VarViewModel(viewer, settings, session);
        if("org.eclipse.debug.ui.ExpressionView".equals(cid))
        	return new ExprViewModel(viewer, settings, session);
        // Hover gets the stock DSF expression provider rather than a custom model.
        if("org.eclipse.cdt.dsf.ui.expression_hover".equals(cid))
        	return new ExpressionVMProvider(viewer, settings, session);
        if("org.eclipse.debug.ui.RegisterView".equals(cid))
        	return new RegViewModel(viewer, settings, session);
        // Views not listed here get no provider from this delegate.
        return null;
    }
}
