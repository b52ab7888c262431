/*
 * Serves DSF disassembly requests: instructions by address range or by source line, either plain
 * or mixed with source, plus opcode address alignment. Each request first resolves a
 * DisassemblyDMContext from the given context, either directly or through the enclosing
 * ThreadDMContext. It then hands both the work and the request monitor to that context. When no
 * context can be found, the request fails with code 10002. The service registers under both
 * disassembly interfaces and its class name after base initialization, and unregisters on
 * shutdown.
 */
package com.ti.ccstudio.debug.service;

import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.IDebugFilter;
import com.ti.ccstudio.debug.service.contexts.DisassemblyDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;

import java.math.BigInteger;
import java.util.Hashtable;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.cdt.dsf.debug.service.IDisassembly;
import org.eclipse.cdt.dsf.debug.service.IDisassembly2;
import org.eclipse.cdt.dsf.debug.service.IInstruction;
import org.eclipse.cdt.dsf.debug.service.IMixedInstruction;
import org.eclipse.cdt.dsf.service.AbstractDsfService;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.osgi.framework.BundleContext;

@SuppressWarnings("unchecked")
public class DisassemblyService extends AbstractDsfService implements IDisassembly, IDisassembly2
{
    private static final String DISASSEMBLY_CONTEX_NOT_FOUND = "Disassembly Context not found"; //$NON-NLS-1$

    public DisassemblyService(DsfSession session)
    {
        super(session);
    }

    @Override
    protected BundleContext getBundleContext()
    {
        return CCSDebugPlugin.getBundleContext();
    }

    @Override
    public void initialize(RequestMonitor rm)
    {
        // Registration happens only when base initialization succeeds; on failure, the wrapping
        // monitor passes the error to rm.
        super.initialize(new RequestMonitor(getExecutor(), rm)
        {
            @Override
            protected void handleSuccess()
            {
                doInitialize(rm);
            }
        });
    }

    private void doInitialize(RequestMonitor rm)
    {
        // Register this service.
        register(new String[] { IDisassembly.class.getName(), IDisassembly2.class.getName(),
                DisassemblyService.class.getName() }, new Hashtable<String, String>());
        rm.done();
    }

    @Override
    public void shutdown(RequestMonitor rm)
    {
        // Unregistering first removes the service from lookup before the base class finishes
        // shutting down and completes rm.
        unregister();
        super.shutdown(rm);
    }

    /**
     * Returns null when the context is neither a disassembly context nor has a ThreadDMContext
     * ancestor; every caller turns that null into a failed request.
     */
    private DisassemblyDMContext getDisassemblyDMC(IDisassemblyDMContext context)
    {
        // Use the context directly if it already is a disassembly context,
        // otherwise take the one of the enclosing thread.
        if (context instanceof DisassemblyDMContext)
            return (DisassemblyDMContext) context;

        // Walks up the context's parents to find the owning thread, and uses that thread's
        // disassembly context instead.
        ThreadDMContext threadDMContext = DMContexts.getAncestorOfType(context,
                ThreadDMContext.class);
        if (threadDMContext != null)
            return threadDMContext.getDisassemblyDMContext();

        return null;
    }

    public void getInstructions(IDisassemblyDMContext dmc, BigInteger startAddress,
            BigInteger endAddress, DataRequestMonitor<IInstruction[]> drm)
    {

        // The address range is logged in hex, and only when the plugin's debug flag is on, under
        // the disassembly filter.
        if (CCSDebugPlugin.DEBUG)
        {
            CCSDebugPlugin.debug("dsfRequest getInstruction(0x" //$NON-NLS-1$
                    + startAddress.toString(16)
                    + ", 0x" + endAddress.toString(16) + ")", IDebugFilter.DISASSEMBLY); //$NON-NLS-1$ //$NON-NLS-2$
        }

        DisassemblyDMContext c = getDisassemblyDMC(dmc);
        if (c == null)
        {
            CCSDebugPlugin.failRequest(drm, 10002,
                    DISASSEMBLY_CONTEX_NOT_FOUND);
            return;
        }
        // drm is handed to the context, which is left to complete it; this method returns without
        // waiting.
        c.getInstructions(startAddress, endAddress, drm);
    }

    public void getInstructions(IDisassemblyDMContext dmc, String filename, int linenum, int lines,
            DataRequestMonitor<IInstruction[]> drm)
    {
        if (CCSDebugPlugin.DEBUG)
        {
            CCSDebugPlugin.debug("dsfRequest getInstruction(" + filename + ", line " + linenum //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    + " with " + lines + " lines)", IDebugFilter.DISASSEMBLY); //$NON-NLS-1$ //$NON-NLS-2$
        }

        DisassemblyDMContext c = getDisassemblyDMC(dmc);
        if (c == null)
        {
            CCSDebugPlugin.failRequest(drm, 10002,
                    DISASSEMBLY_CONTEX_NOT_FOUND);
            return;
        }
        // The file name, starting line and line count are passed on as given, with no checks here.
        c.getInstructions(filename, linenum, lines, drm);
    }

    public void getMixedInstructions(IDisassemblyDMContext dmc, BigInteger startAddress,
            BigInteger endAddress, DataRequestMonitor<IMixedInstruction[]> drm)
    {
        if (CCSDebugPlugin.DEBUG)
        {
            CCSDebugPlugin.debug("dsfRequest getMixedInstructions(0x" //$NON-NLS-1$
                    + startAddress.toString(16)
                    + ", 0x" + endAddress.toString(16) + ")", IDebugFilter.DISASSEMBLY); //$NON-NLS-1$ //$NON-NLS-2$
        }
        DisassemblyDMContext c = getDisassemblyDMC(dmc);
        if (c == null)
        {
            CCSDebugPlugin.failRequest(drm, 10002,
                    DISASSEMBLY_CONTEX_NOT_FOUND);
            return;
        }

        // Works like the plain range request, except that the results are IMixedInstruction
        // entries that pair source lines with their instructions.
        c.getMixedInstructions(startAddress, endAddress, drm);
    }

    public void getMixedInstructions(IDisassemblyDMContext dmc, String filename, int linenum,
            int lines, DataRequestMonitor<IMixedInstruction[]> drm)
    {
        if (CCSDebugPlugin.DEBUG)
        {
            CCSDebugPlugin.debug("dsfRequest getMixedInstructions(" + filename + ", line " //$NON-NLS-1$ //$NON-NLS-2$
                    + linenum + " with " + lines + " lines)", IDebugFilter.DISASSEMBLY); //$NON-NLS-1$ //$NON-NLS-2$
        }

        DisassemblyDMContext c = getDisassemblyDMC(dmc);
        if (c == null)
        {
            CCSDebugPlugin.failRequest(drm, 10002,
                    DISASSEMBLY_CONTEX_NOT_FOUND);
            return;
        }

        c.getMixedInstructions(filename, linenum, lines, drm);
    }

    public void alignOpCodeAddress(IDisassemblyDMContext dmc, BigInteger address,
            DataRequestMonitor<BigInteger> drm)
    {
        if (CCSDebugPlugin.DEBUG)
        {
            CCSDebugPlugin.debug("dsfRequest alignOpCodeAddress(0x" //$NON-NLS-1$
                    + address.toString(16) + ")", IDebugFilter.DISASSEMBLY); //$NON-NLS-1$
        }

        DisassemblyDMContext c = getDisassemblyDMC(dmc);
        if (c == null)
        {
            CCSDebugPlugin.failRequest(drm, 10002,
                    DISASSEMBLY_CONTEX_NOT_FOUND);
            return;
        }

        // Alignment is left entirely to the context, which reports the aligned address through
        // drm.
        c.alignOpcode(address, drm);
    }

}
