/*
 * Toggles whether the profile clock is shown for the selected container and keeps the toggle's
 * checked state in line with the container. doExecute flips the command's toggle state on the UI
 * thread and sets the container's visibility to the new state. It then updates the status display
 * for all of the container's threads. isChecked reports true only when the container says every
 * profile clock is visible.
 */
package com.ti.ccstudio.debug.ui.commands;

import com.ti.ccstudio.debug.SafeRunnable;
import com.ti.ccstudio.debug.service.contexts.ContainerDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.profileClockStatus.ProfileClockStatusManager;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.handlers.HandlerUtil;

public class ViewProfileClockHandler extends AbstractDebugToggleHandler {

    /**
     * Constructor
     */
    public ViewProfileClockHandler() {
        // The command id is handed to the toggle base class, which supplies the fCommand used in
        // doExecute.
        super("com.ti.ccstudio.debug.ui.command.clock.view");
    }

    @Override
    protected void doExecute(ThreadDMContext[] threadDmcs,
            ExecutionEvent event) throws ExecutionException {

        ContainerDMContext ctx = AbstractDebugHandler
                .getContainerDMContext(threadDmcs);
        if (ctx != null) {
            SafeRunnable r = new SafeRunnable() {
                @Override
                public void safeRun() throws ExecutionException {
                    // toggleCommandState flips the command's boolean state and returns the value
                    // it had before the flip.
                    result = HandlerUtil.toggleCommandState(ViewProfileClockHandler.this.fCommand);
                }
            };
            syncExec(r);
            assert(r.result != null);
            // The old state is negated to give the new one: for example, old false means the clock
            // is now shown, so visible becomes true.
            ctx.setProfileClockVisible(!(Boolean)r.result);
            ProfileClockStatusManager.INSTANCE.updateProfileClock(ctx
                            .getThreadDMContexts());
        }
    }

    @Override
    protected boolean isChecked() {
        boolean checked = false;
        ContainerDMContext ctx = getSelectedContainerDMContext();
        if (ctx != null) {
            // A container with only some clocks visible reads as unchecked, as does an empty
            // selection.
            checked = ctx.isAllProfileClockVisible();
        }
        return checked;
    }
}
