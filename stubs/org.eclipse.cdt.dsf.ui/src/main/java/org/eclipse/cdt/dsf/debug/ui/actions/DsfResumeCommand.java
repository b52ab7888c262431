// Stand-in for CDT DSF's DsfResumeCommand: the resume command of a DSF session's debug view elements.
package org.eclipse.cdt.dsf.debug.ui.actions;

import org.eclipse.cdt.dsf.debug.service.IRunControl;
import org.eclipse.cdt.dsf.debug.service.IRunControl.IExecutionDMContext;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.debug.core.commands.IEnabledStateRequest;
import org.eclipse.debug.core.commands.IResumeHandler;

public class DsfResumeCommand extends DsfCommandRunnable implements IResumeHandler {

	public DsfResumeCommand(DsfSession session) {
		super(session);
	}

	@Override
	protected void canExecute(IRunControl runControl, IExecutionDMContext context, IEnabledStateRequest request) {
		runControl.canResume(context, new EnabledStateMonitor(request));
	}

	@Override
	protected void execute(IRunControl runControl, IExecutionDMContext context) {
		runControl.resume(context, new org.eclipse.cdt.dsf.concurrent.RequestMonitor(getSession().getExecutor(), null));
	}
}
