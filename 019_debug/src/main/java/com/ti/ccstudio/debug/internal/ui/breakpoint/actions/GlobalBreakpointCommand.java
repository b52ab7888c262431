/*
 * Toggle command for global breakpoints, bound to the globalBreakpoint command id whose toggle
 * state it flips. doExecute flips that state through syncExec and then sets global breakpoints to
 * the opposite of the old state. isChecked and the tooltip both depend on whether all global
 * breakpoints of the selected container are enabled.
 */
package com.ti.ccstudio.debug.internal.ui.breakpoint.actions;

import com.ti.ccstudio.debug.SafeRunnable;
import com.ti.ccstudio.debug.service.contexts.ContainerDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.commands.AbstractDebugToggleHandler;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.handlers.HandlerUtil;

public class GlobalBreakpointCommand extends AbstractDebugToggleHandler {

    public GlobalBreakpointCommand() {
        super("com.ti.ccstudio.debug.ui.breakpointview.command.globalBreakpoint"); //$NON-NLS-1$
    }

    @Override
    protected void doExecute(final ThreadDMContext[] threadDmcs, final ExecutionEvent event)
            throws ExecutionException {

        ContainerDMContext ctx = getContainerDMContext(threadDmcs);
        if (ctx != null) {
            SafeRunnable r = new SafeRunnable() {
                @Override
                public void safeRun() throws ExecutionException {
                    // toggleCommandState returns the state from before the flip, so result holds
                    // the old value.
                    result = HandlerUtil.toggleCommandState(GlobalBreakpointCommand.this.fCommand);
                }
            };
            syncExec(r);
            assert r.result != null;
            // For example, an old state of false gives enableGlobalBreakpoint(true), and an old
            // state of true turns global breakpoints off.
            ctx.enableGlobalBreakpoint(!(Boolean) r.result);
        }
    }

    @Override
    protected boolean isChecked() {
        boolean checked = false;

        // With no selected container context the command shows unchecked.
        ContainerDMContext ctx = getSelectedContainerDMContext();
        if (ctx != null) {
            checked = ctx.isAllGlobalBreakpointEnabled();
        }
        return checked;
    }

    @Override
    protected String getTooltipText() {
        // The tooltip names the action a click would take, based on the current checked state.
        if (isChecked()) {
            return "Disable Global Breakpoints"; //$NON-NLS-1$
        } else {
            return "Enable Global Breakpoints"; //$NON-NLS-1$
        }
    }

}
