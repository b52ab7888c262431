/*
 * Toggles source-line breakpoints from a text editor: if any breakpoint already sits on the
 * selected line, all of them are removed, otherwise one new breakpoint is added there. Existing
 * breakpoints are found by two searches merged into one set: breakpoint markers on the editor's
 * resource whose line attribute matches, and CCS debug-model breakpoints whose symbol file path
 * and line match the editor file. A new breakpoint is tied to the workspace resource when the
 * editor shows one, or to the bare file path otherwise.
 */
package com.ti.ccstudio.debug.internal.ui.breakpoint.togglers;

import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.dsf.extensions.model.ICCSBreakpoint;
import com.ti.ccstudio.debug.dsf.extensions.model.ISymbolInfo;
import com.ti.ccstudio.debug.internal.breakpoint.CCSBreakpoint;
import com.ti.ccstudio.debug.internal.breakpoint.utils.PathUtils;
import com.ti.ccstudio.debug.internal.ui.breakpoint.utils.EditorUtils;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.DebugUIUtils;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IBreakpointManager;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.texteditor.ITextEditor;

public class EditorToggleBreakpointsTarget
    extends AbstractToggleBreakpointsTarget
{

    public EditorToggleBreakpointsTarget() {
        super();
    }

    @Override
    public boolean canToggleBreakpoints(
        final IWorkbenchPart part,
        final ISelection selection)
    {
        return canToggleLineBreakpoints(part, selection);
    }

    @Override
    public boolean canToggleLineBreakpoints(
        final IWorkbenchPart part,
        final ISelection selection)
    {
        // Only the kinds of part and selection are checked, not the selection's contents, so any
        // text selection in any editor enables the toggle.
        if (part instanceof IEditorPart && selection instanceof ITextSelection) {
            return true;
        }
        return false;
    }

    @Override
    public void toggleBreakpoints(
        final IWorkbenchPart part,
        final ISelection selection) throws CoreException
    {
        toggleLineBreakpoints(part, selection);
    }

    @Override
    public void toggleLineBreakpoints(
        final IWorkbenchPart part,
        final ISelection selection) throws CoreException
    {
        assert (part instanceof IEditorPart && selection instanceof ITextSelection);

        ITextSelection textSelection = (ITextSelection) selection;
        int line = textSelection.getStartLine() + 1;
        IBreakpoint[] bps = getBreakpointsAtLine((IEditorPart) part, line);

        // A toggle is all-or-nothing per line: if two breakpoints share the line, one toggle
        // removes both, and a new one is added only when none was found; the second argument also
        // deletes their markers.
        if (bps != null && bps.length != 0) {
            // Allow for multiple breakpoints on same line
            fManager.removeBreakpoints(bps, true); // remove all
        }
        else {
            insertBreakpoint((IEditorPart) part, textSelection);
        }
    }

    /**
     * Method getBreakpointsAtLine.
     * 
     * @param editorPart IEditorPart
     * @param line int
     * @return IBreakpoint[]
     */
    private IBreakpoint[] getBreakpointsAtLine(
        final IEditorPart editorPart,
        final int line)
    {

        // A set, because the marker search and the debug-model search below can find the same
        // breakpoint, and it should appear only once in the result.
        Set<IBreakpoint> breakpoints = new HashSet<IBreakpoint>();

        /*
         * Get the document for the current editor
         */
        IEditorInput input = editorPart.getEditorInput();
        // The document's text is never read; a null document only means both searches are skipped,
        // a message is logged and an empty array is returned.
        IDocument document =
                ((ITextEditor) editorPart).getDocumentProvider().getDocument(input);
        if (document != null) {

            /*
             * Get a list of breakpoint markers from the resource file
             */
            try {
                // DEPTH_INFINITE searches the editor's resource and anything beneath it, for
                // markers of every breakpoint type.
                IMarker[] markers =
                        getResource(editorPart).findMarkers(
                                IBreakpoint.BREAKPOINT_MARKER,
                                true,
                                IResource.DEPTH_INFINITE);

                /*
                 * For each breakpoint marker, check if the breakpoint belongs to
                 * the current editor file and if its line number is equal to
                 * the passed in line number
                 */
                for (IMarker m : markers) {
                    IBreakpoint breakpoint = fManager.getBreakpoint(m);
                    if (breakpoint != null) {
                        // Markers without a line attribute read as 0, which never equals a
                        // one-based line, so they are never matched.
                        if (m.getAttribute(IMarker.LINE_NUMBER, 0) == line) {
                            breakpoints.add(breakpoint);
                        }
                    }
                }
            }
            catch (CoreException e) {
                // @note - What should we do?
            }

            /*
             * Query the breakpoint manager for all CCS breakpoints
             */
            ThreadDMContext threadDmc = DebugUIUtils.getActiveDebugThreadDMContext();

            String editorFilePath = EditorUtils.getEditorFilePath(editorPart.getEditorInput());

            IBreakpointManager bpManager = DebugPlugin.getDefault().getBreakpointManager();
            IBreakpoint[] bps = bpManager.getBreakpoints("com.ti.ccstudio.debug.debugModel"); //$NON-NLS-1$
            for (IBreakpoint bp : bps) {
                // Every breakpoint registered under this model id is assumed to implement
                // ICCSBreakpoint; a failing cast lands in the catch-all below and that breakpoint
                // is skipped.
                ICCSBreakpoint ccsBp = (ICCSBreakpoint) bp;
                try {
                    /*
                     * Get the symbol information for this CCS breakpoint
                     * 
                     * Null check required for symbolInfo and filePath below
                     */
                    ISymbolInfo symbolInfo = ccsBp.getSymbolInfo();
                    if (symbolInfo != null) {
                        String filePath = symbolInfo.getFilePath();
                        if (filePath != null) {
                            File file = new File(filePath);

                            /*
                             * For core 1 breakpoints in a multicore project, we
                             * need to map the core1 path to a core0 equivalent
                             * to be able to determine if the two resource paths
                             * are the same.
                             */
                            if (threadDmc != null) {
                                // With an active debug thread, the editor path is replaced by its
                                // reverse-mapped equivalent when one exists; with no active thread
                                // the editor path is compared as is.
                                String reversePath =
                                        PathUtils.getReversePathPath(
                                                threadDmc,
                                                editorFilePath,
                                                new String[1]);
                                if (reversePath != null) {
                                    editorFilePath = reversePath;
                                }
                            }

                            // Compared as Path objects, segment by segment, rather than as raw
                            // strings; a breakpoint is kept only if both its file and its symbol
                            // line number match.
                            if (new Path(file.getPath()).equals(new Path(editorFilePath))) {
                                if (symbolInfo.getLineNumber().intValue() == line) {
                                    breakpoints.add(ccsBp);
                                }
                            }
                        }
                    }
                }
                catch (Exception e) {
                    // @note - What should we do?
                }
            }
        }
        else {
            CCSDebugPlugin.log("EditorToggleBreakpointsTarget: text editor document missing."); //$NON-NLS-1$
        }

        // Always returns an array, empty when nothing matched or the document was missing.
        return breakpoints.toArray(new IBreakpoint[0]);
    }

    private void insertBreakpoint(
        final IEditorPart part,
        final ITextSelection selection) throws CoreException
    {
        int srcLine = selection.getStartLine();

        String filePath = EditorUtils.getEditorFilePath(part.getEditorInput());

        IResource[] resArray = new IResource[1];
        CCSBreakpoint bp = null;
        // isWorkspaceResource fills resArray[0] as an out parameter; a resource-backed breakpoint
        // is built only when it reports true and supplies a non-null resource.
        if (EditorUtils.isWorkspaceResource(part, resArray)) {
            IResource res = resArray[0];

            if (res != null) {
                bp = new CCSBreakpoint(res, filePath, srcLine + 1, true);
            }
        }

        // Fallback for files outside the workspace, or when no resource came back: the breakpoint
        // carries only the file path and the one-based line.
        if (null == bp) {
            bp = new CCSBreakpoint(filePath, srcLine + 1, true);
        }

        fManager.addBreakpoint(bp);
    }
}
