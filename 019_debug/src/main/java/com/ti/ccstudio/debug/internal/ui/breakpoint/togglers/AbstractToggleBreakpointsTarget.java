/*
 * Gives breakpoint toggle targets a base in which every capability check answers false and every
 * toggle does nothing, so a subclass overrides only the kinds of breakpoint it supports.
 * Subclasses share the debug platform's breakpoint manager through a protected field. They use two
 * helpers that resolve the part's resource and the selected C/C++ declaration.
 */
package com.ti.ccstudio.debug.internal.ui.breakpoint.togglers;

import com.ti.ccstudio.debug.internal.ui.breakpoint.utils.MethodObjectUtils;
import com.ti.ccstudio.debug.internal.ui.breakpoint.utils.WorkbenchPartUtils;

import org.eclipse.cdt.core.model.IDeclaration;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IBreakpointManager;
import org.eclipse.debug.ui.actions.IToggleBreakpointsTargetExtension;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPart;

public abstract class AbstractToggleBreakpointsTarget
    implements
        IToggleBreakpointsTargetExtension
{
    /**
     * Fetched once per instance at construction, so DebugPlugin.getDefault() must already return
     * the plugin when a target is created; subclasses add and remove breakpoints through it.
     */
    protected IBreakpointManager fManager = DebugPlugin.getDefault().getBreakpointManager();

    public boolean canToggleBreakpoints(IWorkbenchPart part, ISelection selection) {
        return false;
    }

    public void toggleBreakpoints(IWorkbenchPart part, ISelection selection) throws CoreException {

    }

    public boolean canToggleLineBreakpoints(IWorkbenchPart part, ISelection selection) {
        return false;
    }

    public boolean canToggleMethodBreakpoints(IWorkbenchPart part, ISelection selection) {
        return false;
    }

    public boolean canToggleWatchpoints(IWorkbenchPart part, ISelection selection) {
        return false;
    }

    public void toggleLineBreakpoints(IWorkbenchPart part, ISelection selection)
        throws CoreException
    {

    }

    public void toggleMethodBreakpoints(IWorkbenchPart part, ISelection selection)
        throws CoreException
    {

    }

    public void toggleWatchpoints(IWorkbenchPart part, ISelection selection) throws CoreException {

    }

    /**
     * EditorToggleBreakpointsTarget searches the resource returned here for breakpoint markers.
     */
    protected IResource getResource(final IWorkbenchPart part) {
        return WorkbenchPartUtils.getResource(part);
    }

    /**
     * ObjectToggleBreakpointsTarget and the factory treat a null result as meaning no declaration
     * is selected.
     */
    protected IDeclaration getSelectionDeclaration(IWorkbenchPart part, ISelection selection) {
        return MethodObjectUtils.getSelectionDeclaration(part, selection);
    }
}
