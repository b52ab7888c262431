package com.ti.ccstudio.debug.service.events;

import org.eclipse.cdt.dsf.datamodel.AbstractDMEvent;
import org.eclipse.cdt.dsf.debug.service.IRunControl.IExecutionDMContext;
import org.eclipse.cdt.dsf.debug.service.IRunControl.IStartedDMEvent;

/**
 * Execution context started event.
 * 
 */
public class ExecutionContextStartedEvent extends AbstractDMEvent<IExecutionDMContext> implements IStartedDMEvent {

	/**
	 * Constructor.
	 * 
	 * @param context
	 *            The execution context related to this event.
	 */
	public ExecutionContextStartedEvent(IExecutionDMContext context) {
		super(context);
	}
}
