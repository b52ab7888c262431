/*
 * Toggle command for polite realtime mode on the selected container, built the same way as the
 * realtime toggle. Execution flips the command state and applies the inverse of the old value.
 * isChecked reports whether all of the container's polite realtime is enabled.
 */
package com.ti.ccstudio.debug.ui.commands;

import com.ti.ccstudio.debug.SafeRunnable;
import com.ti.ccstudio.debug.service.contexts.ContainerDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.handlers.HandlerUtil;

public class RealtimePoliteHandler extends AbstractDebugToggleHandler implements IRefreshFilter {
	public RealtimePoliteHandler()
	{
		super("com.ti.ccstudio.debug.ui.command.realtime.polite"); //$NON-NLS-1$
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
			// Worked case: with a previous state of true, toggleCommandState returns TRUE, so
			// enablePoliteRealtime(false) is called.
			ctx.enablePoliteRealtime(!((Boolean) r.result).booleanValue());
		}
	}

	@Override
	protected boolean isChecked() {
		boolean checked = false;
		ContainerDMContext ctx = getSelectedContainerDMContext();
		if (ctx != null) {
			checked = ctx.isAllPoliteRealtimeEnabled();
		}
		return checked;
	}

	@Override
	public boolean canRefresh(int reason, Object detail) {
		if (reason == 4) {
			return ((String) detail).equals("AllowInterruptsWhenHalted") || //$NON-NLS-1$
				   ((String) detail).equals("PoliteRealtimeMode"); //$NON-NLS-1$
		}
		return false;
	}
}
