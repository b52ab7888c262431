/*
 * Implements IDSTaskHiddenEvent as an AbstractDMEvent over an IDSTaskContext, with no further
 * fields.
 */
package com.ti.ccstudio.debug.service.events;

import com.ti.ccstudio.debug.service.IDSBackendService.IDSTaskContext;
import com.ti.ccstudio.debug.service.IDSBackendService.IDSTaskHiddenEvent;

import org.eclipse.cdt.dsf.datamodel.AbstractDMEvent;

public class DSTaskHiddenEvent extends AbstractDMEvent<IDSTaskContext> implements IDSTaskHiddenEvent {

	public DSTaskHiddenEvent(IDSTaskContext context) {
		super(context);
	}
	
}
