/*
 * Answers symbol and module queries for a debug session by walking from the incoming context up to
 * its ThreadDMContext and handing the work to that thread's modules context, or by reading data
 * held directly on module and element contexts. The service registers itself only after base
 * initialization succeeds and unregisters on shutdown. Line-info and address-info lookups are not
 * implemented and complete with an error status. Results and failures always go back through the
 * caller's request monitor.
 */
package com.ti.ccstudio.debug.service;

import com.ti.ccstudio.debug.CCSDebugMessages;
import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.dsf.extensions.service.IModules2;
import com.ti.ccstudio.debug.service.contexts.ModuleDMContext;
import com.ti.ccstudio.debug.service.contexts.ModulesDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.service.contexts.modules.IElement;

import java.util.Hashtable;

import org.eclipse.cdt.core.IAddress;
import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.cdt.dsf.debug.service.IModules;
import org.eclipse.cdt.dsf.debug.service.IModules.AddressRange;
import org.eclipse.cdt.dsf.debug.service.IModules.LineInfo;
import org.eclipse.cdt.dsf.service.AbstractDsfService;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

/**
 * The ModulesService returns information symbols and modules associated a
 * debug context.
 */
public class ModulesService extends AbstractDsfService
    implements IModules2, IModules {

    public ModulesService(DsfSession session) {
        super(session);
    }

    protected BundleContext getBundleContext() { 
        return CCSDebugPlugin.getBundleContext();
    }

    /**
     * Initialize the service
     */
    @Override
    public void initialize(final RequestMonitor rm) {
        // Wrapping the caller's monitor means doInitialize runs only on a successful base
        // initialization; on failure the wrapper passes the error status on to rm instead.
        super.initialize(new RequestMonitor(getExecutor(), rm) {
            @Override
            protected void handleSuccess() { doInitialize(rm); }
        });
    }

    private void doInitialize(final RequestMonitor rm) {
        // Registers under IModules, IModules2 and the concrete class name with empty properties,
        // so other DSF services can look this one up by any of the three.
        register(new String[] {
        		IModules.class.getName(),
        		IModules2.class.getName(),
        		ModulesService.class.getName()
        	},
        	new Hashtable<String,String>());
        // Completing rm here is what tells the session that this service is ready.
        rm.done();
    }

    @Override
    public void shutdown(RequestMonitor rm) {
        // Unregistering before the base shutdown stops new lookups of this service while it is
        // being torn down.
        unregister();
        super.shutdown(rm);
    }

    public void findGlobalSymbol(ISymbolDMContext sym, String name,
                                 DataRequestMonitor<ISymbolData> rm) {
        // Yields null when no ThreadDMContext is in the context's ancestry; the request then fails
        // with code 10002 and nothing is looked up.
        ThreadDMContext threadCtx = (ThreadDMContext)DMContexts.getAncestorOfType(sym, ThreadDMContext.class);
        if (threadCtx == null)
        {
            CCSDebugPlugin.failRequest(rm, 10002, CCSDebugMessages.Context_invalid_thread);
            return;
        }
        ModulesDMContext modulesDMContext = threadCtx.getModulesDMContext();
        // The modules context completes rm itself, so this method does not call done.
        modulesDMContext.findGlobalSymbol(name, rm);
    }

    /**
     * Same thread resolution as the name lookup, but the symbol is searched by address within the
     * given memory page.
     */
    public void findGlobalSymbol(ISymbolDMContext sym, IAddress address, int page,
                                 DataRequestMonitor<ISymbolData> rm) {
        ThreadDMContext threadCtx = (ThreadDMContext)DMContexts.getAncestorOfType(sym, ThreadDMContext.class);
        if (threadCtx == null)
        {
            CCSDebugPlugin.failRequest(rm, 10002, CCSDebugMessages.Context_invalid_thread);
            return;
        }
        ModulesDMContext modulesDMContext = threadCtx.getModulesDMContext();
        modulesDMContext.findGlobalSymbol(address, page, rm);
    }

    /**
     * Retrieve information about a module
     */
    public void getModuleData(IModuleDMContext dmc, 
                              DataRequestMonitor<IModuleDMData> rm) 
    {
        // Module data lives on the nearest ModuleDMContext ancestor, so no thread context is
        // involved in this lookup.
        ModuleDMContext moduleCtx = (ModuleDMContext)DMContexts.getAncestorOfType(dmc, ModuleDMContext.class);
        if (moduleCtx == null)
        {
            CCSDebugPlugin.failRequest(rm, 10002, CCSDebugMessages.Context_invalid_thread);
            return;
        }
        rm.setData(moduleCtx.getModuleDMData());
        rm.done();
    }

    /**
     * Returns all the module contexts.
     * @param sym - Symbol Context
     * @param rm  - DataRequestMonitor which will be given the module context array.
     */
    public void getModules(ISymbolDMContext sym,
                           DataRequestMonitor<IModuleDMContext[]> rm) 
    {
        ThreadDMContext threadCtx = 
            (ThreadDMContext)DMContexts.getAncestorOfType(sym, ThreadDMContext.class);
        if (threadCtx == null)
        {
            CCSDebugPlugin.failRequest(rm, 10002, CCSDebugMessages.Context_invalid_thread);
            return;
        }
        // The thread's modules context supplies the module list, and rm is completed here.
        rm.setData(threadCtx.getModulesDMContext().getModuleContexts());
        rm.done();
    }

    public void calcLineInfo(ISymbolDMContext sym, IAddress addr,
                             DataRequestMonitor<LineInfo[]> rm) {
        // Error code 10003 marks an unsupported operation; rm.done() is still required so the
        // caller's completion handler runs.
        rm.setStatus(new Status(org.eclipse.core.runtime.IStatus.ERROR,
                                               "com.ti.ccstudio.debug", //$NON-NLS-1$
                                               10003,
                                              "Functionality not supported", //$NON-NLS-1$
                                              null));
        rm.done();
    }

    public void calcAddressInfo(ISymbolDMContext sym, String file, int line, int column,
                                DataRequestMonitor<AddressRange[]> rm) {
        rm.setStatus(new Status(org.eclipse.core.runtime.IStatus.ERROR,
                "com.ti.ccstudio.debug", //$NON-NLS-1$
                10003,
               "Functionality not supported", //$NON-NLS-1$
               null));
        rm.done();
    }

    public void getElements(ModuleDMContext moduleDMC, DataRequestMonitor<IElement[]> rm) {
        // A module with no root element yields an empty array rather than null, so callers can
        // iterate without checking.
        IElement root = moduleDMC.getRootElement();
        if (root != null) {
            rm.setData(root.getChildren());
        } else {
            rm.setData(new IElement[0]);
        }
        rm.done();
    }

    public void getElements(IElement elementDMC, DataRequestMonitor<IElement[]> rm) {
        // Returns the element's own children directly; no thread or module context is consulted.
        rm.setData(elementDMC.getChildren());
        rm.done();
    }
}
