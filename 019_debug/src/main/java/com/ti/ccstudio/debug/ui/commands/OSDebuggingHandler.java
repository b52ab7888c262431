/*
 * Toggle command that switches OS debugging for the selected container. Execution flips the
 * command's stored state and applies the new value to the container. isChecked reads the state
 * back from the container.
 */
package com.ti.ccstudio.debug.ui.commands;

import com.ti.ccstudio.debug.SafeRunnable;
import com.ti.ccstudio.debug.service.contexts.ContainerDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.handlers.HandlerUtil;

public class OSDebuggingHandler extends AbstractDebugToggleHandler {
	public OSDebuggingHandler()
	{
		super("com.ti.ccstudio.debug.ui.command.OSDebug"); //$NON-NLS-1$
	}
	
	@Override
	protected void doExecute(ThreadDMContext[] threadDmcs, ExecutionEvent event)
			throws ExecutionException {
		ContainerDMContext ctx = getContainerDMContext(threadDmcs);
		if (ctx!=null) {
	    	SafeRunnable r = new SafeRunnable() {
	    		public void safeRun() throws ExecutionException {
	    			// toggleCommandState flips the stored state and returns the previous value, so
	    			// the container is set to its negation: a previous false gives
	    			// enableOSDebugging(true).
	    			result = HandlerUtil.toggleCommandState(fCommand);
	    		}
	    	};
	    	syncExec(r);
	    	assert r.result != null;
			ctx.enableOSDebugging(!((Boolean) r.result).booleanValue());
		}
	}

	@Override
	protected boolean isChecked() {
		boolean checked = false;
		ContainerDMContext ctx = getSelectedContainerDMContext();
		if (ctx != null) {
			checked = ctx.isAllOSDebuggingEnabled();
		}
		return checked;
	}
}
