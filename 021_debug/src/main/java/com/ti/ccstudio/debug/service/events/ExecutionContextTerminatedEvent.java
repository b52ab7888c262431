package com.ti.ccstudio.debug.service.events;

import org.eclipse.cdt.dsf.datamodel.AbstractDMEvent;
import org.eclipse.cdt.dsf.debug.service.IRunControl.IExecutionDMContext;
import org.eclipse.cdt.dsf.debug.service.IRunControl.IExitedDMEvent;

/**
 * Execution context terminated event.
 * 
 */
public class ExecutionContextTerminatedEvent extends AbstractDMEvent<IExecutionDMContext>implements IExitedDMEvent {

	/**
	 * Constructor.
	 * 
	 * @param context
	 *            The execution context related to this event.
	 */
	public ExecutionContextTerminatedEvent(IExecutionDMContext context) {
		// Reported as a DSF exited event for the given execution context.
		super(context);
	}
}
