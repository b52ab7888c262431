/*
 * Toggles the target connection of the container that holds the selected threads; the toggle state
 * is checked when the container reports every connection as up.
 */
package com.ti.ccstudio.debug.ui.commands;

import com.ti.ccstudio.debug.SafeRunnable;
import com.ti.ccstudio.debug.service.contexts.ContainerDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.handlers.HandlerUtil;

public class ConnectHandler extends AbstractDebugToggleHandler {
    public ConnectHandler() {
        super("com.ti.ccstudio.debug.ui.command.connectTarget");
    }

    @Override
    protected void doExecute(ThreadDMContext[] threadDmcs, ExecutionEvent event) throws ExecutionException {
        ContainerDMContext ctx = getContainerDMContext(threadDmcs);
        if (ctx != null) {
            SafeRunnable r = new SafeRunnable() {
                @Override
                public void safeRun() throws ExecutionException {
                    // HandlerUtil.toggleCommandState flips the command state and returns the value
                    // it held before the flip.
                    result = HandlerUtil.toggleCommandState(fCommand);
                }
            };
            // Runs the toggle on the UI thread and waits for it, so result is set before it is
            // read.
            syncExec(r);
            assert r.result != null;
            // A previous state of false (unchecked) means connect; a previous state of true
            // (checked) means disconnect.
            if (!(Boolean) r.result) {
                ctx.connect();
            } else {
                ctx.disconnect();
            }//end else
        }//end if for
    }//end for method

    @Override
    protected boolean isChecked() {
        boolean checked = false;
        ContainerDMContext ctx = getSelectedContainerDMContext();
        if (ctx != null) {
            // With no selected container the button shows unchecked.
            checked = ctx.isAllConnected();
        }
        return checked;
    }

    @Override
    protected String getTooltipText() {
        // The text names the action a click would take next, based on the current state.
        if (isChecked()) {
            return "Disconnect Target";
        }
        return "Connect Target";
    }
}
