/*
 * Supplies view-model providers for a DSF debug session's views. It first asks delegates
 * contributed through this plugin's "vmadapter" extension point, then falls back to built-in
 * providers for the Debug, Breakpoints and Modules views. The delegate list is read from the
 * extension registry on first use and kept in a field. The adapter registers itself with the
 * session as the column presentation factory when constructed and unregisters in dispose.
 */
package com.ti.ccstudio.debug.ui.viewmodel;

import com.ti.ccstudio.debug.ui.CCSDebugUIPlugin;
import com.ti.ccstudio.debug.ui.viewmodel.breakpoint.CCSBreakpointVMProvider;
import com.ti.ccstudio.debug.ui.viewmodel.launch.LaunchVMProvider;
import com.ti.ccstudio.debug.ui.viewmodel.modules.CCSModulesVMProvider;

import java.util.ArrayList;

import org.eclipse.cdt.dsf.debug.ui.viewmodel.AbstractDebugVMAdapter;
import org.eclipse.cdt.dsf.debug.ui.viewmodel.SteppingController;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.cdt.dsf.ui.viewmodel.IVMProvider;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IColumnPresentationFactory;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext;
import org.eclipse.debug.ui.IDebugUIConstants;

public class 
CCSVMAdapter 
    extends AbstractDebugVMAdapter

{
    /**
     * Null until the first call to getVMProviderDelegates, then kept even if empty, so the
     * registry is read only once per adapter.
     */
    ArrayList<IVMProviderDelegate> vmproviderdelegates;
    
    public 
    CCSVMAdapter(DsfSession session, SteppingController steppingController) {
        super(session, steppingController);
        // Session lookups for IColumnPresentationFactory now resolve to this adapter; dispose
        // removes the registration.
        getSession().registerModelAdapter(IColumnPresentationFactory.class, this);
    }


    
    @Override
    public void dispose() {
        
        // Removed before super.dispose so the session stops handing out this adapter once it is
        // torn down.
        getSession().unregisterModelAdapter(IColumnPresentationFactory.class);
        
        super.dispose();
    }

        
    protected IVMProvider
    createViewModelProvider(IPresentationContext context)
    {
        ArrayList<IVMProviderDelegate> list = getVMProviderDelegates();
        
        if (list != null) {
            DsfSession session = getSession();
            // Delegates are tried in list order and the first non-null provider is returned, so an
            // earlier delegate overrides later ones and the built-in providers below.
            for(int i = 0; i < list.size(); i++) {
                IVMProviderDelegate x = list.get(i);
                
                if (x != null) {
                    IVMProvider p = x.createViewModelProvider(this, context, session);
                    if (p != null)
                        return p;
                }
            }
        }
        
        // Reached only when no delegate answered; each built-in provider is chosen by the
        // presentation context's view id.
        if (IDebugUIConstants.ID_DEBUG_VIEW.equals(context.getId())) {
            return new LaunchVMProvider(this, context, getSession());
        }
        
        if (IDebugUIConstants.ID_BREAKPOINT_VIEW.equals(context.getId())) {
            return new CCSBreakpointVMProvider(this, context);
        }
        
        if (IDebugUIConstants.ID_MODULE_VIEW.equals(context.getId())) {
            return new CCSModulesVMProvider(this, context, getSession());
        }
        
        // Any other view gets no provider from this adapter.
        return null;
    }
    
    private ArrayList<IVMProviderDelegate>
    getVMProviderDelegates()
    {
        if (vmproviderdelegates != null)
            return vmproviderdelegates;
        
        ArrayList<IVMProviderDelegate> ans = new ArrayList<IVMProviderDelegate>(2);
        String s = CCSDebugUIPlugin.getDefault().getBundle().getSymbolicName();
        
        // The extension point id is the bundle's symbolic name followed by ".vmadapter".
        IExtensionPoint p = 
            Platform.getExtensionRegistry().getExtensionPoint(s + ".vmadapter");
        if (p != null) {
            IExtension[] exts = p.getExtensions();
            for(int i = 0; i < exts.length; i++) {
                IConfigurationElement[] ces = exts[i].getConfigurationElements();
                for(int j = 0; j < ces.length; j++) {
                    IConfigurationElement ce = ces[j];
                    
                    // Only elements named vmproviderdelegate are instantiated; other elements are
                    // ignored.
                    if ("vmproviderdelegate".equals(ce.getName())) {
                        try {
                            Object clazz = ce.createExecutableExtension("class");
                            // A created object that does not implement IVMProviderDelegate is
                            // dropped without notice.
                            if ((clazz instanceof IVMProviderDelegate))
                                ans.add((IVMProviderDelegate)clazz);
                        }
                        catch (CoreException ex) {
                            // A delegate that fails to instantiate is printed and skipped, so the
                            // remaining ones still load.
                            ex.printStackTrace();
                        }
                    }
                }
            }
        }
        
        vmproviderdelegates = ans;
        return vmproviderdelegates;
    }
}
