/*
 * Tells the disassembly support where CCS breakpoints sit (addresses, a function label address,
 * and source file and line), but only for the thread the breakpoint is attached to. The
 * constructor registers the provider as a debug-context listener, and it keeps the thread DMC of
 * the current selection, which the one-argument overloads pass on as the context. Each lookup
 * first compares the breakpoint's attached thread name with the context thread's display name,
 * then filters by breakpoint type before reading the address or symbol info. Rejected or failing
 * cases give null, an empty array or 0.
 */
package com.ti.ccstudio.debug.internal.ui.breakpoint.decorators;

import com.ti.ccstudio.debug.dsf.extensions.model.ICCSBreakpoint;
import com.ti.ccstudio.debug.dsf.extensions.model.ISymbolInfo;
import com.ti.ccstudio.debug.internal.breakpoint.CCSBreakpoint;
import com.ti.ccstudio.debug.internal.breakpoint.utils.CCSBreakpointUtils;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.DebugUIUtils;

import org.eclipse.cdt.core.IAddress;
import org.eclipse.cdt.dsf.debug.internal.ui.disassembly.provisional.IBreakpointLocationProvider;
import org.eclipse.cdt.utils.Addr32;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.contexts.DebugContextEvent;
import org.eclipse.debug.ui.contexts.IDebugContextListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

public class BreakpointLocationProvider implements IBreakpointLocationProvider, IDebugContextListener
{
    /**
     * The thread of the first element of the latest debug-context selection. It may be null, and
     * it is set to null when the context is not a structured selection.
     */
    private ThreadDMContext threadDmc;

    public BreakpointLocationProvider()
    {
        // Registering first and then reading the current context covers both a selection made
        // before this provider existed and every later change.
        DebugUITools.getDebugContextManager().addDebugContextListener( this );
        // Set the initial value
        threadDmc = DebugUIUtils.getDebugThreadDMContext( DebugUITools.getDebugContext() );
    }

    /**
     * Checks whether the breakpoint is attached to the thread of the given debug context
     */
    private static boolean isBpBelongsToTarget( ICCSBreakpoint bp, IAdaptable debugContext )
    {
        // A context that already is a thread DMC is used directly, and anything else is resolved
        // through DebugUIUtils. A null context yields no thread and therefore no match.
        ThreadDMContext threadCtx = debugContext instanceof ThreadDMContext ?
                (ThreadDMContext)debugContext : DebugUIUtils.getDebugThreadDMContext( debugContext );
        if( threadCtx != null )
        {
            // Get breakpoint's attached thread.
            String attachedTarget = CCSBreakpointUtils.getAttachedThread( (CCSBreakpoint)bp );

            // Matching is by name: the attached thread string must equal the context thread's
            // display name exactly. A breakpoint with no attached thread never matches.
            if( attachedTarget != null && threadCtx != null )
            {
                String activeTarget = threadCtx.getDisplayName();
                return attachedTarget.equals( activeTarget );
            }
        }
        return false;
    }

    public void debugContextChanged( DebugContextEvent event )
    {
        ISelection selection = event.getContext();
        if( selection instanceof IStructuredSelection )
        {
            Object sel = ((IStructuredSelection)selection).getFirstElement();
            // Only the first selected element decides the tracked thread.
            this.threadDmc = DebugUIUtils.getDebugThreadDMContext( sel );
        }
        else
        {
            this.threadDmc = null;
        }
    }

    public IAddress[] getAddresses( IBreakpoint breakpoint )
    {
        // Uses the thread tracked from the latest debug-context change as the context.
        return getAddresses( breakpoint, threadDmc );
    }

    public IAddress[] getAddresses( IBreakpoint breakpoint, IAdaptable debugContext )
    {
        // Check for TI breakpoints
        if( breakpoint instanceof ICCSBreakpoint )
        {
            try
            {
                ICCSBreakpoint bp = (ICCSBreakpoint)breakpoint;
                if( !isBpBelongsToTarget( bp, debugContext ) )
                {
                    // Return null if the breakpoint does not belongs to the current target context.
                    // This will mark the breakpoint as not being on the current target, so the annotation
                    // will not be displayed.
                    return null;
                }
                com.ti.ccstudio.debug.dsf.extensions.model.IAddress address = bp.getAddress();
                if( address != null )
                {
                    // The breakpoint's single address is wrapped as an Addr32 built from its long
                    // value, so one address is reported per breakpoint.
                    return new IAddress[]{ new Addr32( address.getValue().longValue() ) };
                }
                // No address, return an empty array.
                return new IAddress[0];
            }
            catch( CoreException e )
            {
            }
        }
        // Non-CCS breakpoints and lookups that threw CoreException both end here with null.
        return null;
    }

    public IAddress getLabelAddress( IBreakpoint breakpoint )
    {
        return getLabelAddress( breakpoint, threadDmc );
    }

    public IAddress getLabelAddress( IBreakpoint breakpoint, IAdaptable debugContext )
    {
        // Check for TI breakpoints
        if( breakpoint instanceof ICCSBreakpoint )
        {
            try
            {
                ICCSBreakpoint bp = (ICCSBreakpoint)breakpoint;
                if( !isBpBelongsToTarget( bp, debugContext ) )
                {
                    return null;
                }
                // Verify breakpoint type.
                if( bp.getType() != 3 )
                {
                    // Only breakpoints whose getType() returns 3 can have a label address.
                    return null;
                }
                // Verify if symbol has function location.
                ISymbolInfo symbolInfo = bp.getSymbolInfo();
                if( symbolInfo == null )
                {
                    return null;
                }
                String functionName = symbolInfo.getName();
                // A label address also needs a symbol name that is not blank after trimming, and a
                // non-null address. For example, a name of "  " returns null.
                if( functionName == null || functionName.trim().length() <= 0 || (bp.getAddress() == null) )
                {
                    return null;
                }
                return new Addr32( bp.getAddress().getValue().longValue() );
            }
            catch( CoreException e )
            {
            }
        }
        return null;
    }

    public int getLineNumber( IBreakpoint breakpoint, IAdaptable debugContext )
    {
        // Check for TI breakpoints
        if( breakpoint instanceof ICCSBreakpoint )
        {
            try
            {
                ICCSBreakpoint bp = (ICCSBreakpoint)breakpoint;
                if( !isBpBelongsToTarget( bp, debugContext ) )
                {
                    // 0 is the answer for every rejected case: another thread, a wrong type,
                    // missing symbol info, or a CoreException.
                    return 0;
                }
                // Verify breakpoint type.
                if( bp.getType() != 2 )
                {
                    // Line and source-file lookups accept only breakpoints whose getType() returns
                    // 2.
                    return 0;
                }
                // Retrieve the source information of the breakpoint, if any.
                ISymbolInfo symbolInfo = bp.getSymbolInfo();
                if( symbolInfo == null )
                {
                    return 0;
                }
                return symbolInfo.getLineNumber();
            }
            catch( CoreException e )
            {
            }
        }
        return 0;
    }

    public String getSourceFile( IBreakpoint breakpoint )
    {
        return getSourceFile( breakpoint, threadDmc );
    }

    public String getSourceFile( IBreakpoint breakpoint, IAdaptable debugContext )
    {
        // Check for TI breakpoints
        if( breakpoint instanceof ICCSBreakpoint )
        {
            try
            {
                ICCSBreakpoint bp = (ICCSBreakpoint)breakpoint;
                if( !isBpBelongsToTarget( bp, debugContext ) )
                {
                    return null;
                }
                // Verify breakpoint type.
                if( bp.getType() != 2 )
                {
                    return null;
                }
                // Retrieve the source information of the breakpoint, if any.
                ISymbolInfo symbolInfo = bp.getSymbolInfo();
                if( symbolInfo == null )
                {
                    return null;
                }
                // Returns the file path exactly as the symbol info reports it.
                return symbolInfo.getFilePath();
            }
            catch( CoreException e )
            {
            }
        }
        // Null is returned for non-CCS breakpoints and whenever a lookup threw CoreException.
        return null;
    }
}
