/*
 * Maps workbench parts and selections to one of three breakpoint toggle targets and hands out the
 * matching instance by id. Each factory creates one instance of each target at construction and
 * returns those same instances on every request. The default-target and target-set queries both
 * test in the same order: a disassembly part first, then any editor part, then any other part
 * whose selection resolves to a C/C++ declaration.
 */
package com.ti.ccstudio.debug.internal.ui.breakpoint.togglers;

import com.ti.ccstudio.debug.internal.ui.breakpoint.Messages;
import com.ti.ccstudio.debug.internal.ui.breakpoint.utils.MethodObjectUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.cdt.dsf.debug.internal.ui.disassembly.provisional.IDisassemblyPart;
import org.eclipse.debug.ui.actions.IToggleBreakpointsTarget;
import org.eclipse.debug.ui.actions.IToggleBreakpointsTargetFactory;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPart;

public class ToggleBreakpointsTargetFactory
    implements
        IToggleBreakpointsTargetFactory
{
    private static final String DISASSEMBLY_TOGGLE_TARGET_ID =
            "com.ti.ccstudio.debug.ui.disassemblyToggleBreakpointTarget"; //$NON-NLS-1$

    private static final String EDITOR_TOGGLE_TARGET_ID =
            "com.ti.ccstudio.debug.ui.editorToggleBreakpointTarget"; //$NON-NLS-1$

    private static final String OBJECT_TOGGLE_TARGET_ID =
            "com.ti.ccstudio.debug.ui.objectToggleBreakpointTarget"; //$NON-NLS-1$

    /**
     * Single-element sets filled in the static block; getToggleTargets returns these shared
     * instances directly, so callers must not modify them.
     */
    private static final Set<String> DISASSEMBLY_TOGGLE_TARGET_SET = new HashSet<String>();

    private static final Set<String> EDITOR_TOGGLE_TARGET_SET = new HashSet<String>();

    private static final Set<String> OBJECT_TOGGLE_TARGET_SET = new HashSet<String>();

    private DisassemblyToggleBreakpointsTarget fDasmToggleBpTarget;

    private EditorToggleBreakpointsTarget fEditorToggleBpTarget;

    private ObjectToggleBreakpointsTarget fObjectToggleBpTarget;

    static {
        DISASSEMBLY_TOGGLE_TARGET_SET.add(DISASSEMBLY_TOGGLE_TARGET_ID);
        EDITOR_TOGGLE_TARGET_SET.add(EDITOR_TOGGLE_TARGET_ID);
        OBJECT_TOGGLE_TARGET_SET.add(OBJECT_TOGGLE_TARGET_ID);
    }

    /**
     * Constructor for ToggleBreakpointsTargetFactory.
     */
    public ToggleBreakpointsTargetFactory() {
        super();
        fDasmToggleBpTarget = new DisassemblyToggleBreakpointsTarget();
        fEditorToggleBpTarget = new EditorToggleBreakpointsTarget();
        fObjectToggleBpTarget = new ObjectToggleBreakpointsTarget();
    }

    /**
     * Returns the cached target for a known id, and null for any other id, including null.
     */
    public IToggleBreakpointsTarget createToggleTarget(final String targetId) {
        if (DISASSEMBLY_TOGGLE_TARGET_ID.equals(targetId)) {
            return fDasmToggleBpTarget;
        }
        else if (EDITOR_TOGGLE_TARGET_ID.equals(targetId)) {
            return fEditorToggleBpTarget;
        }
        else if (OBJECT_TOGGLE_TARGET_ID.equals(targetId)) {
            return fObjectToggleBpTarget;
        }
        return null;
    }

    /* (non-Javadoc)
     * IToggleBreakpointsTargetFactory Interface
     */

    public String getDefaultToggleTarget(
        final IWorkbenchPart part,
        final ISelection selection)
    {
        /*
         * Disassembly part
         */
        if (part instanceof IDisassemblyPart) {
            // Tested ahead of the editor case, so a disassembly part that is also an editor part
            // gets the disassembly target rather than the text-editor one.
            return DISASSEMBLY_TOGGLE_TARGET_ID;
        }

        if (part instanceof IEditorPart) {
            return EDITOR_TOGGLE_TARGET_ID;
        }

        /*
         * Check if the selection resolves to a C/C++ declaration
         */

        if (null != MethodObjectUtils.getSelectionDeclaration(part, selection)) {
            // Reached only for parts that are neither disassembly nor editor parts; with no
            // declaration behind the selection the method returns null.
            return OBJECT_TOGGLE_TARGET_ID;
        }

        return null;
    }

    public Set getToggleTargets(final IWorkbenchPart part, final ISelection selection) {
        /*
         * Disassembly part
         */
        if (part instanceof IDisassemblyPart) {
            return DISASSEMBLY_TOGGLE_TARGET_SET;
        }

        /*
         * CCS Editor part
         */
        if (part instanceof IEditorPart) {
            return EDITOR_TOGGLE_TARGET_SET;
        }

        /*
         * Check if the selection resolves to a C/C++ declaration
         */

        if (null != MethodObjectUtils.getSelectionDeclaration(part, selection)) {
            return OBJECT_TOGGLE_TARGET_SET;
        }
        // An empty set rather than null when no target applies.
        return Collections.EMPTY_SET;
    }

    public String getToggleTargetDescription(final String targetId) {
        // Every id, known or not, gets the same description, and likewise the same name below.
        return Messages.Breakpoint__ToggleBreakpoint_TargetDesc;
    }

    public String getToggleTargetName(final String targetId) {
        return Messages.Breakpoint__ToggleBreakpoint_TargetName;
    }
}
