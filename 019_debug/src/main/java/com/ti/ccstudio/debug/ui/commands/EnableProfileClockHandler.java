/*
 * Toggles the profile clock for the container of the selected threads and keeps a second command,
 * the clock view, in step with it. The toggle flips this command's state on the UI thread and
 * applies the new value to the container. It then updates the clock status for all the container's
 * threads. Whenever the clock has been toggled, it also turns the view command's toggle state on
 * if it was off.
 */
package com.ti.ccstudio.debug.ui.commands;

import com.ti.ccstudio.debug.SafeRunnable;
import com.ti.ccstudio.debug.service.contexts.ContainerDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.profileClockStatus.ProfileClockStatusManager;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.State;
import org.eclipse.ui.handlers.HandlerUtil;

public class EnableProfileClockHandler extends AbstractDebugToggleHandler {

    /**
     * Looked up once in the constructor from the command service and reused on every execution.
     */
    private Command viewCommand;

    public EnableProfileClockHandler() {
        super("com.ti.ccstudio.debug.ui.command.clock.enable");//with toggleState
        viewCommand = fService.getCommand("com.ti.ccstudio.debug.ui.command.clock.view");
    }

    @Override
    protected void doExecute(ThreadDMContext[] threadDmcs, ExecutionEvent event) throws ExecutionException {
        ContainerDMContext ctx = getContainerDMContext(threadDmcs);
        if (ctx != null) {
            SafeRunnable r = new SafeRunnable() {
                @Override
                public void safeRun() throws ExecutionException {
                    result = HandlerUtil.toggleCommandState(fCommand);
                }
            };
            syncExec(r);
            assert r.result != null;
            // The toggle returns the old state, so its negation is the new one. For example, an
            // old value of false enables the clock.
            ctx.setProfileClockEnable(!(Boolean) r.result);
            // Refreshes the clock status for every thread of the container.
            ProfileClockStatusManager.INSTANCE.updateProfileClock(ctx.getThreadDMContexts());
            SafeRunnable r1 = new SafeRunnable() {
                @Override
                public void safeRun() throws ExecutionException {
                    State state = viewCommand.getState("org.eclipse.ui.commands.toggleState");
                    Object stateValue = null;
                    if (state != null) {
                        stateValue = state.getValue();
                    }
                    // Turns the view on only when its state is a Boolean false. A missing state or
                    // one that is already true is left alone.
                    if (stateValue instanceof Boolean && !(Boolean) stateValue) {
                        HandlerUtil.toggleCommandState(viewCommand);
                    }
                }
            };
            // The view toggle runs on the UI thread after the container and status updates.
            syncExec(r1);
        }// end for if
    }// end for doExecute

    @Override
    protected boolean isChecked() {
        boolean checked = false;
        ContainerDMContext ctx = getSelectedContainerDMContext();
        if (ctx != null) {
            // Checked only when the container reports the clock enabled everywhere; no selection
            // gives unchecked.
            checked = ctx.isAllProfileClockEnabled();
        }
        return checked;
    }
}// end for EnableProfileClockHandler
