/*
 * Answers property-test expressions for breakpoint menus and commands, choosing by property name
 * inside the single test method. The breakpoint properties accept an ICCSBreakpoint or a
 * breakpoint view-model context and unwrap the latter. The list properties walk the selected
 * elements. The three global-breakpoint properties ask a container context that
 * getSelectedContainerContext builds from the current debug threads. An unknown property, or a
 * branch that does not return, falls through to false.
 */
package com.ti.ccstudio.debug.internal.ui.breakpoint.actions;

import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.CCSDsfSessions;
import com.ti.ccstudio.debug.dsf.extensions.model.ICCSBreakpoint;
import com.ti.ccstudio.debug.internal.breakpoint.BreakpointTargetData;
import com.ti.ccstudio.debug.internal.breakpoint.CCSBreakpoint;
import com.ti.ccstudio.debug.internal.breakpoint.utils.CCSBreakpointUtils;
import com.ti.ccstudio.debug.service.contexts.ApplicationDMContext;
import com.ti.ccstudio.debug.service.contexts.ContainerDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.service.contexts.modules.FunctionElement;
import com.ti.ccstudio.debug.ui.DebugUIUtils;
import com.ti.ccstudio.debug.ui.viewmodel.breakpoint.CCSBreakpointVMContext;
import com.ti.debug.engine.IBreakpoint;

import java.util.List;

import org.eclipse.cdt.core.model.IFunctionDeclaration;
import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.ui.viewmodel.datamodel.IDMVMContext;
import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.runtime.CoreException;

public class BreakpointTester extends PropertyTester {

    @Override
    public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
        // isAttachedDebugContext is true only when the breakpoint has no attached thread and at
        // least one debug session exists. An already attached breakpoint, or any breakpoint while
        // no session is running, gives false.
        if (property.equals("isAttachedDebugContext")) { //$NON-NLS-1$
            if ((receiver instanceof ICCSBreakpoint) || (receiver instanceof CCSBreakpointVMContext)) {
                ICCSBreakpoint bp = null;
                if (receiver instanceof ICCSBreakpoint) {
                    bp = (ICCSBreakpoint) receiver;
                } else {
                    bp = (ICCSBreakpoint) ((CCSBreakpointVMContext) receiver).getBreakpoint();
                }

                if (bp == null) {
                    return false;
                }

                String thread = CCSBreakpointUtils.getAttachedThread(bp);
                // A null thread name counts as not attached. So does a name made only of
                // whitespace, because it is trimmed before its length is checked.
                boolean attached = (thread != null) && (thread.trim().length() != 0);

                if (!attached) {
                    // The session count is consulted only for breakpoints that are not attached.
                    if (CCSDsfSessions.instance().getSessions().length > 0) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        } else if (property.equals("isCounter")) { //$NON-NLS-1$
            // isCounter is true as soon as any list element is a breakpoint that its target allows
            // to modify and that is either a counter or not a hardware breakpoint. For example, a
            // modifiable software breakpoint qualifies, while a modifiable hardware breakpoint
            // that is not a counter does not. A null breakpoint ends the walk with false, even if
            // a later element would qualify.
            if (receiver instanceof List) {
                List<?> list = (List<?>) receiver;
                for (Object element : list) {
                    if ((element instanceof ICCSBreakpoint) || (element instanceof CCSBreakpointVMContext)) {
                        ICCSBreakpoint bp = null;
                        if (element instanceof ICCSBreakpoint) {
                            bp = (ICCSBreakpoint) element;
                        } else {
                            bp = (ICCSBreakpoint) ((CCSBreakpointVMContext) element).getBreakpoint();
                        }
                        if (bp == null) {
                            return false;
                        }

                        try {
                            // Only breakpoints whose data is BreakpointTargetData are checked,
                            // since that data carries the target breakpoint and the thread
                            // context. Other data, or a CoreException, moves on to the next
                            // element.
                            Object data = ((CCSBreakpoint) bp).getData();
                            if (data instanceof BreakpointTargetData) {
                                IBreakpoint dsBp = ((BreakpointTargetData) data).bpDmc.getBreakpoint();
                                boolean allowModify = ((BreakpointTargetData) data).threadDmc.getBreakpointManagerDMContext().allowModifyBreakpoint(dsBp);
                                if (allowModify && (dsBp.isCounter() || !dsBp.isHardware())) {
                                    return true;
                                }
                            }
                        } catch (CoreException e) {
                        }
                    }
                }
            }
            return false;
        } else if (property.equals("canRefresh")) { //$NON-NLS-1$
            // The canRefresh result reflects only the last breakpoint element in the list: it is
            // true when that breakpoint's data is non-null. Each breakpoint overwrites doRefresh,
            // and a CoreException keeps the previous value. For example, [breakpoint with data,
            // breakpoint without data] gives false.
            if (receiver instanceof List) {
                boolean doRefresh = false;
                List<?> list = (List<?>) receiver;
                for (Object element : list) {
                    if ((element instanceof ICCSBreakpoint) || (element instanceof CCSBreakpointVMContext)) {
                        ICCSBreakpoint bp = null;
                        if (element instanceof ICCSBreakpoint) {
                            bp = (ICCSBreakpoint) element;
                        } else {
                            bp = (ICCSBreakpoint) ((CCSBreakpointVMContext) element).getBreakpoint();
                        }
                        if (bp == null) {
                            return false;
                        }
                        try {
                            doRefresh = ((CCSBreakpoint) bp).getData() != null;
                        } catch (CoreException e) {
                        }
                    }
                }
                return doRefresh;
            }
            return false;
        } else if (property.equals("isAnyCapableGlobalBreakpoint")) { //$NON-NLS-1$
            // The three global-breakpoint properties share this lookup. Without a container
            // context they fall through to false.
            ContainerDMContext containerDmc = getSelectedContainerContext();
            if (containerDmc != null) {
                return containerDmc.isAnyCapableGlobalBreakpoint();
            }
        } else if (property.equals("isAllGlobalBreakpointEnabled")) { //$NON-NLS-1$
            ContainerDMContext containerDmc = getSelectedContainerContext();
            if (containerDmc != null) {
                return containerDmc.isAllGlobalBreakpointEnabled();
            }
        } else if (property.equals("isAnyGlobalBreakpointEnabled")) { //$NON-NLS-1$
            ContainerDMContext containerDmc = getSelectedContainerContext();
            if (containerDmc != null) {
                return containerDmc.isAnyGlobalBreakpointEnabled();
            }
        } else if (property.equals("isFunction")) { //$NON-NLS-1$
            // isFunction is true for a CDT function declaration, or for a view-model element whose
            // data-model context is a FunctionElement.
            if (receiver instanceof IFunctionDeclaration) {
                return true;
            } else if (receiver instanceof IDMVMContext) {
                IDMContext dmContext = ((IDMVMContext) receiver).getDMContext();
                if (dmContext instanceof FunctionElement) {
                    return true;
                }
            }
        } else if (!(receiver instanceof List) && property.equals("hasEditorBreakpoint")) { //$NON-NLS-1$
            // hasEditorBreakpoint is true for every receiver that is not a List, and the receiver
            // itself is never inspected.
            return true;
        }

        return false;
    }

    /**
     * Builds a container context over all current debug thread contexts, taking the application
     * context from the first thread. Returns null when there are no threads or the first thread
     * has no application ancestor. Also returns null after logging a CoreException.
     */
    private ContainerDMContext getSelectedContainerContext() {
        try {
            ThreadDMContext[] threadDmcs = DebugUIUtils.getDebugThreadDMContexts();
            if (threadDmcs.length > 0) {
                ApplicationDMContext appDmc = DMContexts.getAncestorOfType(threadDmcs[0],
                        ApplicationDMContext.class);
                if (appDmc == null) {
                    return null;
                }
                return appDmc.createContainerDMContext(threadDmcs);
            }
        } catch (CoreException e) {
            CCSDebugPlugin.log(e);
        }
        return null;
    }
}
