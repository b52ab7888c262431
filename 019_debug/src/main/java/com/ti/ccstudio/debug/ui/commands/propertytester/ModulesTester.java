package com.ti.ccstudio.debug.ui.commands.propertytester;

import com.ti.ccstudio.debug.service.contexts.ContainerDMContext;
import com.ti.ccstudio.debug.service.contexts.ModuleDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.service.contexts.modules.GlobalElement;
import com.ti.ccstudio.debug.ui.commands.AbstractDebugHandler;

import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.ui.viewmodel.datamodel.IDMVMContext;
import org.eclipse.core.expressions.PropertyTester;

/**
 * Modules Tester: tests the enablement of the Modules view commands.
 * <p>
 * Commands are only enabled when the selected container has a single thread and the receiver is a
 * view model context wrapping a module or a global symbol.
 */
public class ModulesTester extends PropertyTester
{
    /**
     * @see org.eclipse.core.expressions.IPropertyTester#test(java.lang.Object,
     *      java.lang.String, java.lang.Object[], java.lang.Object)
     */
    public boolean test(Object receiver, String property, Object[] args, Object expectedValue)
    {
        // Every property needs a selected container; without one all commands are disabled.
        ContainerDMContext ctx = AbstractDebugHandler.getSelectedContainerDMContext();
        if (ctx == null)
        {
            return false;
        }
        ThreadDMContext[] threadDmcs = ctx.getThreadDMContexts();
        // Currently for single threads
        if (threadDmcs.length != 1)
        {
            // Zero threads or several threads disable all Modules commands, so threadDmcs[0] below
            // is always valid.
            return false;
        }
        if (receiver instanceof IDMVMContext)
        {
            // The decision rests on the wrapped data model context, not on the view model element
            // itself.
            IDMContext dmContext = ((IDMVMContext) receiver).getDMContext();
            if ("canAddToWatchExpressionView".equals(property)) //$NON-NLS-1$
            {
                // Test if the Symbols node is valid
                if ((receiver instanceof IDMVMContext) && (dmContext instanceof GlobalElement))
                {
                    return true;
                }
            }
            else if ("canReloadProgram".equals(property)) //$NON-NLS-1$
            {
                // Test if we can load a program
                if (dmContext instanceof ModuleDMContext)
                {
                    // Reloading a program needs both a module row and a thread that reports it can
                    // load a program.
                    if (threadDmcs[0].canLoadProgram())
                    {
                        return true;
                    }
                }
            }
            else if ("canReloadSymbols".equals(property)) //$NON-NLS-1$
            {
                // Test if we can reload Symbols
                if (dmContext instanceof ModuleDMContext)
                {
                    return true;
                }
            }
            else if ("canRemoveSymbols".equals(property)) //$NON-NLS-1$
            {
                // Test if we can remove Symbols
                if (dmContext instanceof ModuleDMContext)
                {
                    return true;
                }
            }
            else if ("canVerifyProgram".equals(property)) //$NON-NLS-1$
            {
                // Test if we can verify program files
                if (dmContext instanceof ModuleDMContext)
                {
                    return true;
                }
            }
        }
        // otherwise return false
        return false;
    }
}
