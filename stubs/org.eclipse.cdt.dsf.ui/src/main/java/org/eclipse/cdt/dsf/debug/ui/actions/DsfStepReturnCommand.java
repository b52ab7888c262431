// Stand-in for CDT DSF's DsfStepReturnCommand: the StepReturn command of a DSF session's debug view elements; it steps
// through the session's stepping controller when there is one.
package org.eclipse.cdt.dsf.debug.ui.actions;

import org.eclipse.cdt.dsf.debug.service.IRunControl;
import org.eclipse.cdt.dsf.debug.service.IRunControl.IExecutionDMContext;
import org.eclipse.cdt.dsf.debug.service.IRunControl.StepType;
import org.eclipse.cdt.dsf.debug.ui.viewmodel.SteppingController;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.debug.core.commands.IEnabledStateRequest;
import org.eclipse.debug.core.commands.IStepReturnHandler;

public class DsfStepReturnCommand extends DsfCommandRunnable implements IStepReturnHandler {

	public DsfStepReturnCommand(DsfSession session) {
		super(session);
	}

	private StepType getStepType() {
		return StepType.STEP_RETURN;
	}

	@Override
	protected void canExecute(IRunControl runControl, IExecutionDMContext context, IEnabledStateRequest request) {
		SteppingController controller = (SteppingController) getSession().getModelAdapter(SteppingController.class);
		if (controller != null) {
			controller.canEnqueueStep(context, getStepType(), new EnabledStateMonitor(request));
		} else {
			runControl.canStep(context, getStepType(), new EnabledStateMonitor(request));
		}
	}

	@Override
	protected void execute(IRunControl runControl, IExecutionDMContext context) {
		SteppingController controller = (SteppingController) getSession().getModelAdapter(SteppingController.class);
		if (controller != null) {
			controller.enqueueStep(context, getStepType());
		} else {
			runControl.step(context, getStepType(), new org.eclipse.cdt.dsf.concurrent.RequestMonitor(getSession().getExecutor(), null));
		}
	}
}
