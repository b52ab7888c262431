package com.ti.ccstudio.debug.service.events;

import com.ti.debug.engine.events.data.IRefreshEventData;

import org.eclipse.cdt.dsf.datamodel.AbstractDMEvent;
import org.eclipse.cdt.dsf.debug.service.IRunControl.IExecutionDMContext;
import org.eclipse.cdt.dsf.debug.service.IRunControl.ISuspendedDMEvent;
import org.eclipse.cdt.dsf.debug.service.IRunControl.StateChangeReason;

/**
 * Basic TI implementation of the suspended event interface.
 * 
 */
public class SuspendedEvent extends AbstractDMEvent<IExecutionDMContext>implements ISuspendedDMEvent {

	private StateChangeReason reason;
	
	/**
	 * Stays null when the two-argument constructor is used; callers must check for null.
	 */
	private IRefreshEventData refreshEventData;

	/**
	 * Constructor.
	 * 
	 * @param context
	 *            The execution context related to this event.
	 * @param reason
	 *            The reason why notification was sent.
	 */
	public SuspendedEvent(IExecutionDMContext context, StateChangeReason reason) {
		// This constructor leaves the refresh event data null.
		super(context);
		this.reason = reason;
	}
	
	/**
	 * Constructor.
	 * 
	 * @param context
	 *            The execution context related to this event.
	 * @param reason
	 *            The reason why notification was sent.
	 * @param aRefreshEventData
	 *            Refresh data event.
	 */
	public SuspendedEvent(IExecutionDMContext context,
			StateChangeReason reason, IRefreshEventData aRefreshEventData) {
		super(context);
		this.reason = reason;
		this.refreshEventData = aRefreshEventData;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.cdt.dsf.debug.service.IRunControl.ISuspendedDMEvent#getReason()
	 */
	@Override
	public StateChangeReason getReason() {
		return reason;
	}
	
	/**
	 * Get refresh event data
	 * @return refresh event data
	 */
	public IRefreshEventData getRefreshEventData(){
		return this.refreshEventData;
	}
}
