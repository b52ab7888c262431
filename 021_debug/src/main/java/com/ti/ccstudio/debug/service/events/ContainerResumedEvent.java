/*
 * A resumed event that also reports which execution contexts triggered the container's resume, on
 * top of the context and StateChangeReason kept by ResumedEvent.
 */
package com.ti.ccstudio.debug.service.events;

import org.eclipse.cdt.dsf.debug.service.IRunControl.IContainerResumedDMEvent;
import org.eclipse.cdt.dsf.debug.service.IRunControl.IExecutionDMContext;
import org.eclipse.cdt.dsf.debug.service.IRunControl.StateChangeReason;

public class ContainerResumedEvent extends ResumedEvent implements
		IContainerResumedDMEvent {

	IExecutionDMContext[] triggeringDmcs;

	public ContainerResumedEvent(IExecutionDMContext context,
			StateChangeReason reason, IExecutionDMContext[] triggeringDmcs) {
		super(context, reason);
		// The array is stored as given, not copied, so a null passed here is returned as is.
		this.triggeringDmcs = triggeringDmcs;
	}

	public ContainerResumedEvent(IExecutionDMContext context,
			StateChangeReason reason) {
		super(context, reason);
		// With no triggers given, an empty array is stored so callers of getTriggeringContexts get
		// an empty array rather than null.
		triggeringDmcs = new IExecutionDMContext[0];
	}

	@Override
	public IExecutionDMContext[] getTriggeringContexts() {
		return triggeringDmcs;
	}

}
