/*
 * Toggles halt-on-reset for the container of the selected threads, with the toggle state checked
 * when every part of the container has it enabled.
 */
package com.ti.ccstudio.debug.ui.commands;

import com.ti.ccstudio.debug.SafeRunnable;
import com.ti.ccstudio.debug.service.contexts.ContainerDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.handlers.HandlerUtil;

public class HaltOnResetHandler extends AbstractDebugToggleHandler {
    public HaltOnResetHandler() {
        super("com.ti.ccstudio.debug.ui.command.haltOnReset");//with toggleState
    }

    @Override
    protected void doExecute(ThreadDMContext[] threadDmcs, ExecutionEvent event) throws ExecutionException {
        ContainerDMContext ctx = getContainerDMContext(threadDmcs);
        if (ctx != null) {
            SafeRunnable r = new SafeRunnable() {
                @Override
                public void safeRun() throws ExecutionException {
                    // Returns the state held before the flip.
                    result = HandlerUtil.toggleCommandState(fCommand);
                }
            };
            syncExec(r);
            assert r.result != null;
            // Negating the old state gives the new setting. For example, an old value of true
            // turns halt-on-reset off.
            ctx.setHaltOnReset(!(Boolean) r.result);
        }// end for if
    }// end for doExecute

    @Override
    protected boolean isChecked() {
        boolean checked = false;
        ContainerDMContext ctx = getSelectedContainerDMContext();
        if (ctx != null) {
            // No selected container leaves the button unchecked.
            checked = ctx.isAllHaltOnResetEnabled();
        }
        return checked;
    }
}//end for HaltOnResetHandler
