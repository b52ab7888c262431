// Stand-in for CDT DSF's debug service interface IRunControl: execution contexts, their state and run, suspend and step.
package org.eclipse.cdt.dsf.debug.service;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.datamodel.IDMData;
import org.eclipse.cdt.dsf.datamodel.IDMEvent;
import org.eclipse.cdt.dsf.datamodel.IDMService;

public interface IRunControl extends IDMService {

	interface IExecutionDMContext extends IDMContext {
	}

	interface IContainerDMContext extends IExecutionDMContext {
	}

	interface IExecutionDMData extends IDMData {
		StateChangeReason getStateChangeReason();
	}

	enum StateChangeReason {
		UNKNOWN, USER_REQUEST, STEP, BREAKPOINT, EXCEPTION, CONTAINER, WATCHPOINT, SIGNAL, SHAREDLIB, ERROR, EVALUATION
	}

	enum StepType {
		STEP_OVER, STEP_INTO, STEP_RETURN, INSTRUCTION_STEP_OVER, INSTRUCTION_STEP_INTO, INSTRUCTION_STEP_RETURN
	}

	interface ISuspendedDMEvent extends IDMEvent<IExecutionDMContext> {
		StateChangeReason getReason();
	}

	interface IResumedDMEvent extends IDMEvent<IExecutionDMContext> {
		StateChangeReason getReason();
	}

	interface IContainerSuspendedDMEvent extends ISuspendedDMEvent {
		IExecutionDMContext[] getTriggeringContexts();
	}

	interface IContainerResumedDMEvent extends IResumedDMEvent {
		IExecutionDMContext[] getTriggeringContexts();
	}

	interface IStartedDMEvent extends IDMEvent<IExecutionDMContext> {
	}

	interface IExitedDMEvent extends IDMEvent<IExecutionDMContext> {
	}

	void getExecutionContexts(IContainerDMContext c, DataRequestMonitor<IExecutionDMContext[]> rm);

	void getExecutionData(IExecutionDMContext dmc, DataRequestMonitor<IExecutionDMData> rm);

	void canResume(IExecutionDMContext context, DataRequestMonitor<Boolean> rm);

	void canSuspend(IExecutionDMContext context, DataRequestMonitor<Boolean> rm);

	boolean isSuspended(IExecutionDMContext context);

	void resume(IExecutionDMContext context, RequestMonitor requestMonitor);

	void suspend(IExecutionDMContext context, RequestMonitor requestMonitor);

	boolean isStepping(IExecutionDMContext context);

	void canStep(IExecutionDMContext context, StepType stepType, DataRequestMonitor<Boolean> rm);

	void step(IExecutionDMContext context, StepType stepType, RequestMonitor requestMonitor);
}
