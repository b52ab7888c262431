/*
 * Decides whether Disassembly view commands are enabled, using the active workbench part, the
 * selected debug threads and the view's selection. A property can be true only when the workbench
 * is running, the active part is a disassembly part and exactly one thread context is selected.
 * "canPerformPatchAssembly" also needs a selected start address and a disassembly context that
 * allows patching. "canPerformDisassemblyStyle" also needs the thread's debug properties to hold
 * the style node. Other property names, and any exception, give false.
 */
package com.ti.ccstudio.debug.ui.commands.propertytester;

import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.DebugUIUtils;
import com.ti.ccstudio.debug.ui.dialogs.DisassemblyStyleDialog;
import com.ti.debug.properties.IDebugProperties;

import org.eclipse.cdt.dsf.debug.internal.ui.disassembly.provisional.DisassemblySelection;
import org.eclipse.cdt.dsf.debug.internal.ui.disassembly.provisional.IDisassemblyPart;
import org.eclipse.cdt.dsf.debug.internal.ui.disassembly.provisional.IDisassemblySelection;
import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Property tester that tests various enablement conditions for the Disassembly view.
 */
public class DisassemblyTester extends PropertyTester
{
    /**
     * @see org.eclipse.core.expressions.IPropertyTester#test(java.lang.Object,
     *      java.lang.String, java.lang.Object[], java.lang.Object)
     */
    public boolean test(Object receiver, String property, Object[] args, Object expectedValue)
    {
        // This property tester can only be used in workbench environment
        if (!PlatformUI.isWorkbenchRunning())
        {
            return false;
        }

        IWorkbenchPart part = null;
        // Each level of window, page and part may be null; any null leaves part null, so the
        // instanceof check below rejects it.
        IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        if (activeWorkbenchWindow != null)
        {
            IWorkbenchPage activePage = activeWorkbenchWindow.getActivePage();
            if (activePage != null)
            {
                part = activePage.getActivePart();
            }
        }

        if (!(part instanceof IDisassemblyPart))
        {
            return false;
        }

        try
        {
            // Every branch below indexes element 0 only after confirming the array has exactly one
            // entry.
            ThreadDMContext[] threadCtx = DebugUIUtils.getDebugThreadDMContexts();

            if (property.equals("canPerformPatchAssembly")) //$NON-NLS-1$
            {
                // Can only patch single threads
                if (threadCtx.length != 1)
                {
                    return false;
                }

                // Read from the part's own site, so the selection is the disassembly view's, not
                // the global workbench selection.
                Object selection = part.getSite().getSelectionProvider().getSelection();

                // We enable the Patch Assembly action if there is at least
                // one selected address
                if (!(selection instanceof IDisassemblySelection))
                {
                    // Wraps a plain text selection so the part can turn it into addresses; a
                    // selection that is not a text selection fails the cast and ends in the catch
                    // below.
                    selection = new DisassemblySelection((ITextSelection) selection, (IDisassemblyPart) part);
                }

                IDisassemblySelection disSelection = (IDisassemblySelection) selection;
                // A null start address means no instruction address is selected, and the property
                // stays false.
                if (disSelection.getStartAddress() != null)
                {
                    if (threadCtx[0].getDisassemblyDMContext().canPatchAssembly())
                    {
                        return true;
                    }
                }
            }
            else if (property.equals("canPerformDisassemblyStyle")) //$NON-NLS-1$
            {
                // Only single threads are supported
                if (threadCtx.length != 1)
                {
                    return false;
                }
                // The style node id depends on the thread; a null properties context or a lookup
                // failure throws and is turned into false.
                String propertyID = DisassemblyStyleDialog.getDisassemblyStyleNode(threadCtx[0]);
                IDebugProperties debugProperties = threadCtx[0].getPropertiesDMContext().getProperties();
                // find the property if it is supported
                if (debugProperties.getProperty(propertyID) != null)
                {
                    return true;
                }
            }
        }
        catch (Exception e)
        {
            // Any failure while probing, such as a failed cast or a null context, disables the
            // command instead of reaching the caller.
            return false;
        }

        return false;
    }
}
