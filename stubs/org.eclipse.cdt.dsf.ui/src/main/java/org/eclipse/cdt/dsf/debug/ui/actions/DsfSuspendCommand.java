// Stand-in for CDT DSF's DsfSuspendCommand: the suspend command of a DSF session's debug view elements.
package org.eclipse.cdt.dsf.debug.ui.actions;

import org.eclipse.cdt.dsf.debug.service.IRunControl;
import org.eclipse.cdt.dsf.debug.service.IRunControl.IExecutionDMContext;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.debug.core.commands.IEnabledStateRequest;
import org.eclipse.debug.core.commands.ISuspendHandler;

public class DsfSuspendCommand extends DsfCommandRunnable implements ISuspendHandler {

	public DsfSuspendCommand(DsfSession session) {
		super(session);
	}

	@Override
	protected void canExecute(IRunControl runControl, IExecutionDMContext context, IEnabledStateRequest request) {
		runControl.canSuspend(context, new EnabledStateMonitor(request));
	}

	@Override
	protected void execute(IRunControl runControl, IExecutionDMContext context) {
		runControl.suspend(context, new org.eclipse.cdt.dsf.concurrent.RequestMonitor(getSession().getExecutor(), null));
	}
}
