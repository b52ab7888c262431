package com.ti.ccstudio.debug.service.events;

import com.ti.ccstudio.debug.service.contexts.ICCSExecutionDMContext.IStateChangedEvent;

import org.eclipse.cdt.dsf.datamodel.AbstractDMEvent;
import org.eclipse.cdt.dsf.debug.service.IRunControl.IExecutionDMContext;

/**
 * Basic implementation of the change state event interface.
 * 
 */
public class StateChangedEvent extends AbstractDMEvent<IExecutionDMContext>implements IStateChangedEvent {

	/**
	 * Constructor.
	 * 
	 * @param context The execution context related to this event.
	 */
	public StateChangedEvent(IExecutionDMContext context) {
		// Raised when the state of an execution context changes.
		super(context);
	}
}
