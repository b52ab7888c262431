package com.ti.ccstudio.debug.service.events;

import org.eclipse.cdt.dsf.datamodel.AbstractDMEvent;
import org.eclipse.cdt.dsf.debug.service.IRunControl.IExecutionDMContext;
import org.eclipse.cdt.dsf.debug.service.IRunControl.IResumedDMEvent;
import org.eclipse.cdt.dsf.debug.service.IRunControl.StateChangeReason;

/**
 * Basic TI implementation of the resumed event interface.
 * 
 */
public class ResumedEvent extends AbstractDMEvent<IExecutionDMContext>implements IResumedDMEvent {

	/**
	 * Reason the context resumed, returned through the DSF resumed event.
	 */
	private StateChangeReason reason;
	
	/**
	 * Constructor.
	 * 
	 * @param context The execution context related to this event.
	 * @param reason The reason why notification was sent.
	 */
	public ResumedEvent(IExecutionDMContext context, StateChangeReason reason){
		super(context);
		this.reason = reason;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.cdt.dsf.debug.service.IRunControl.IResumedDMEvent#getReason()
	 */
	@Override
	public StateChangeReason getReason() {
		return reason;
	}
}
