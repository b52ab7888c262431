/*
 * Resets the current count of each selected breakpoint to zero. Breakpoints are gathered from the
 * structured selection, whether given directly or wrapped in view-model contexts. For each one
 * bound to a target, the matching count property is set to "0" on the engine breakpoint's
 * properties. Those properties are then submitted through the breakpoint manager context on the
 * session's DSF executor. Failures are logged per breakpoint, so one failure does not stop the
 * others.
 */
package com.ti.ccstudio.debug.internal.ui.breakpoint.actions;

import com.ti.ccstudio.debug.CCSUtil;
import com.ti.ccstudio.debug.dsf.extensions.model.ICCSBreakpoint;
import com.ti.ccstudio.debug.internal.breakpoint.BreakpointTargetData;
import com.ti.ccstudio.debug.internal.breakpoint.CCSBreakpoint;
import com.ti.ccstudio.debug.internal.ui.breakpoint.NewBpMenuException;
import com.ti.ccstudio.debug.internal.ui.breakpoint.utils.BreakpointUIUtils;
import com.ti.ccstudio.debug.service.contexts.BreakpointManagerDMContext;
import com.ti.ccstudio.debug.ui.CCSDebugUIPlugin;
import com.ti.ccstudio.debug.ui.viewmodel.breakpoint.CCSBreakpointVMContext;
import com.ti.debug.engine.IBreakpoint;
import com.ti.debug.engine.IBreakpointProperties;
import com.ti.debug.engine.IBreakpointProperty;

import java.util.ArrayList;

import org.eclipse.cdt.dsf.concurrent.DsfExecutor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.handlers.HandlerUtil;

public class ResetCounterCommand extends AbstractHandler {

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        ISelection selection = HandlerUtil.getCurrentSelection(event);

        // Any other kind of selection leaves the handler with nothing to do.
        if (selection instanceof IStructuredSelection) {
            ArrayList<ICCSBreakpoint> bps = new ArrayList<ICCSBreakpoint>();
            IStructuredSelection ss = (IStructuredSelection) selection;
            // Both selection forms end up in one list, so the reset loop handles them the same
            // way.
            for (Object e : ss.toArray()) {
                if (e instanceof ICCSBreakpoint) {
                    bps.add((ICCSBreakpoint) e);
                } else if (e instanceof CCSBreakpointVMContext) {
                    bps.add((ICCSBreakpoint)
                            ((CCSBreakpointVMContext)e).getBreakpoint());
                }
            }

            for (ICCSBreakpoint bp : bps) {
                try {
                    Object data = ((CCSBreakpoint)bp).getData();
                    // Only breakpoints whose data is BreakpointTargetData are reset, because that
                    // data supplies both the engine breakpoint and the breakpoint manager context;
                    // other breakpoints are skipped.
                    if (data instanceof BreakpointTargetData) {
                        final BreakpointManagerDMContext bpManagerDmc =
                                ((BreakpointTargetData) data).
                                    threadDmc.getBreakpointManagerDMContext();

                        IBreakpoint dsBp =
                            ((BreakpointTargetData) data).bpDmc.getBreakpoint();

                        // Counter breakpoints keep their count under the hardware configuration
                        // path, and all others keep it under the skip count path.
                        String id = "Debugger Response.Skip Count.Current Count";
                        if (dsBp.isCounter()) {
                            id = "Hardware Configuration.Type.Current Count";
                        }

                        final IBreakpointProperties properties = dsBp.getProperties();
                        final IBreakpointProperty property =
                            BreakpointUIUtils.getProperty(properties, id);

                        // If the breakpoint has no such property, nothing is changed and nothing
                        // is submitted.
                        if(property != null) {
                            try {
                                BreakpointUIUtils.setPropertyValue(
                                        property,
                                        "0",
                                        bpManagerDmc.getThreadDMContext());
                            } catch (final NewBpMenuException e) {
                                // A failure to set the value is only logged, and the properties
                                // are still submitted afterwards.
                                CCSDebugUIPlugin.log(e);
                            }

                            // The change reaches the target only through this modify call, which
                            // runs asynchronously on the session executor; its result goes to a
                            // RequestMonitor with no parent and is not checked.
                            CCSUtil.execute(bpManagerDmc.getSessionId(), new CCSUtil.ExecutorRunnable() {
                                @Override
                                public void run(DsfExecutor executor,
                                        DsfServicesTracker tracker) {
                                    bpManagerDmc.modifyBreakpointProperties(bp,
                                            properties,
                                            new RequestMonitor(executor, null));
                                }
                            });
                        }
                    }
                } catch (CoreException e) {
                    // The error is logged and the loop moves on to the next breakpoint.
                    CCSDebugUIPlugin.log(e);
                }
            }
        }
        return null;
    }
}
