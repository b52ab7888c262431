/*
 * A DSF data-model event carrying only a BreakpointDMContext; it adds no fields or behaviour to
 * AbstractDMEvent.
 */
package com.ti.ccstudio.debug.service.events;

import com.ti.ccstudio.debug.service.contexts.BreakpointDMContext;

import org.eclipse.cdt.dsf.datamodel.AbstractDMEvent;

public class BreakpointSyncCoreEvent extends AbstractDMEvent<BreakpointDMContext> {
	
	public BreakpointSyncCoreEvent(BreakpointDMContext context) {
		super(context);
	}
}
