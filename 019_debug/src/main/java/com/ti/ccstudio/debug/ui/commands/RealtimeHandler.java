/*
 * Toggle command for realtime mode on the selected container. Execution flips the command state
 * and applies the new value, and isChecked reads it back from the container. canRefresh limits
 * which change notifications refresh the toggle.
 */
package com.ti.ccstudio.debug.ui.commands;

import com.ti.ccstudio.debug.SafeRunnable;
import com.ti.ccstudio.debug.service.contexts.ContainerDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.handlers.HandlerUtil;

public class RealtimeHandler extends AbstractDebugToggleHandler implements IRefreshFilter {
	public RealtimeHandler()
	{
		super("com.ti.ccstudio.debug.ui.command.realtime"); //$NON-NLS-1$
	}

	@Override
	protected void doExecute(ThreadDMContext[] threadDmcs, ExecutionEvent event)
			throws ExecutionException {
		ContainerDMContext ctx = getContainerDMContext(threadDmcs);
		if (ctx!=null) {
	    	SafeRunnable r = new SafeRunnable() {
	    		public void safeRun() throws ExecutionException {
	    			result = HandlerUtil.toggleCommandState(fCommand);
	    		}
	    	};
	    	syncExec(r);
	    	assert r.result != null;
			// The toggle returns the previous state, so a prior false enables realtime and a prior
			// true disables it.
			ctx.enableRealtime(!((Boolean) r.result).booleanValue());
		}
	}

	@Override
	protected boolean isChecked() {
		boolean checked = false;
		ContainerDMContext ctx = getSelectedContainerDMContext();
		if (ctx != null) {
			checked = ctx.isAllRealtimeEnabled();
		}
		return checked;
	}

	@Override
	public boolean canRefresh(int reason, Object detail) {
		if (reason == 4) {
			return ((String) detail).equals("AllowInterruptsWhenHalted"); //$NON-NLS-1$
		}
		return false;
	}
}
