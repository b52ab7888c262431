// Stand-in for CDT DSF's DsfStepOverCommand: the StepOver command of a DSF session's debug view elements; it steps
// through the session's stepping controller when there is one.
package org.eclipse.cdt.dsf.debug.ui.actions;

import org.eclipse.cdt.debug.core.model.ISteppingModeTarget;
import org.eclipse.cdt.dsf.debug.service.IRunControl;
import org.eclipse.cdt.dsf.debug.service.IRunControl.IExecutionDMContext;
import org.eclipse.cdt.dsf.debug.service.IRunControl.StepType;
import org.eclipse.cdt.dsf.debug.ui.viewmodel.SteppingController;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.debug.core.commands.IEnabledStateRequest;
import org.eclipse.debug.core.commands.IStepOverHandler;

public class DsfStepOverCommand extends DsfCommandRunnable implements IStepOverHandler {

	private final ISteppingModeTarget fSteppingMode;

	public DsfStepOverCommand(DsfSession session, ISteppingModeTarget steppingMode) {
		super(session);
		fSteppingMode = steppingMode;
	}

	private StepType getStepType() {
		return fSteppingMode != null && fSteppingMode.isInstructionSteppingEnabled() ? StepType.INSTRUCTION_STEP_OVER : StepType.STEP_OVER;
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
