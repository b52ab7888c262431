/*
 * Toggles a breakpoint on a C/C++ declaration chosen outside a text editor. The selected
 * declaration becomes a SymbolInfo of its name, file path and start line. CCS debug-model
 * breakpoints whose symbol info equals it are removed, and if there are none a new CCSBreakpoint
 * is created from the same three values. Both toggle entry points route to the method-breakpoint
 * logic.
 */
package com.ti.ccstudio.debug.internal.ui.breakpoint.togglers;

import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.dsf.extensions.model.ICCSBreakpoint;
import com.ti.ccstudio.debug.dsf.extensions.model.ISymbolInfo;
import com.ti.ccstudio.debug.internal.breakpoint.CCSBreakpoint;
import com.ti.ccstudio.debug.internal.breakpoint.utils.PathUtils;
import com.ti.ccstudio.debug.internal.core.SymbolInfo;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.model.IDeclaration;
import org.eclipse.cdt.core.model.ISourceRange;
import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPart;

public class ObjectToggleBreakpointsTarget
    extends AbstractToggleBreakpointsTarget
{

    public ObjectToggleBreakpointsTarget() {
        super();
    }

    @Override
    public boolean canToggleBreakpoints(
        final IWorkbenchPart part,
        final ISelection selection)
    {
        return canToggleMethodBreakpoints(part, selection);
    }

    @Override
    public boolean canToggleMethodBreakpoints(
        final IWorkbenchPart part,
        final ISelection selection)
    {
        // Answers true for any part and selection; a selection that resolves to no declaration is
        // handled later in toggleMethodBreakpoints, which then returns without changing anything.
        return true;
    }

    @Override
    public void toggleBreakpoints(
        final IWorkbenchPart part,
        final ISelection selection) throws CoreException
    {
        toggleMethodBreakpoints(part, selection);
    }

    @Override
    public void toggleMethodBreakpoints(
        final IWorkbenchPart part,
        final ISelection selection) throws CoreException
    {
        // Null when the selection is not a declaration; nothing is toggled then.
        IDeclaration declaration = getSelectionDeclaration(part, selection);
        if (declaration == null) {
            return;
        }

        String function = declaration.getElementName();
        String path = getDeclarationFilePath(declaration);
        int lineNumber = getDeclarationLine(declaration);

        // One SymbolInfo serves both as the lookup key and, when nothing matches, as the source of
        // the new breakpoint's name, path and line, so the breakpoint created is built from
        // exactly what was looked up.
        SymbolInfo symbolInfo = new SymbolInfo(function, path, lineNumber);
        IBreakpoint[] bps = getBreakpointsForName(symbolInfo);
        if (bps != null && bps.length != 0) {
            // Removes every matching breakpoint and deletes its markers.
            fManager.removeBreakpoints(bps, true);
        }
        else {
            insertBreakpoint(symbolInfo);
        }
    }

    /**
     * Method getBreakpointsForName.
     * 
     * @param info ISymbolInfo
     * @return IBreakpoint[]
     */
    private IBreakpoint[] getBreakpointsForName(final ISymbolInfo info) {
        List<IBreakpoint> breakpoints = new ArrayList<IBreakpoint>();
        for (IBreakpoint bp : fManager.getBreakpoints("com.ti.ccstudio.debug.debugModel")) { //$NON-NLS-1$
            try {
                // Matching relies on SymbolInfo.equals against each breakpoint's stored symbol
                // info; each breakpoint of this model id is cast to ICCSBreakpoint.
                ISymbolInfo bpInfo = ((ICCSBreakpoint) bp).getSymbolInfo();
                if (info.equals(bpInfo)) {
                    breakpoints.add(bp);
                }
            }
            catch (CoreException e) {
                // Ignore breakpoints whose symbol info can't be read.
            }
        }
        // Presized so toArray fills this array in place; an empty list yields an empty array,
        // never null.
        IBreakpoint[] breakpointsArray = new IBreakpoint[breakpoints.size()];
        return breakpoints.toArray(breakpointsArray);
    }

    private void insertBreakpoint(
        final ISymbolInfo info) throws CoreException
    {
        CCSBreakpoint bp = null;

        bp =
                new CCSBreakpoint(
                        info.getName(),
                        info.getFilePath(),
                        info.getLineNumber().intValue(),
                        true);

        fManager.addBreakpoint(bp);
    }

    private String getDeclarationFilePath(final IDeclaration declaration) {
        ITranslationUnit tu = declaration.getTranslationUnit();
        if (tu != null) {
            IResource resource = tu.getResource();
            if (resource != null) {
                // Files inside the workspace are identified by their workspace path, files outside
                // by the translation unit's OS path, and a declaration with no translation unit by
                // an empty string.
                return PathUtils.getWorkspacePath(resource);
            }
            return tu.getPath().toOSString();
        }
        return "";
    }

    private int getDeclarationLine(final IDeclaration declaration) {
        // Stays -1 when the declaration reports no source range or reading it throws; the
        // exception is logged, not propagated, so the toggle still proceeds with line -1.
        int lineNumber = -1;
        try {
            ISourceRange sourceRange = declaration.getSourceRange();
            if (sourceRange != null) {
                lineNumber = sourceRange.getStartLine();
            }
        }
        catch (Exception e) {
            CCSDebugPlugin.log(e.getMessage(), e);
        }

        return lineNumber;
    }
}
