/*
 * Implements IDSTaskDisplayedEvent as a DSF data-model event that carries just an IDSTaskContext
 * through AbstractDMEvent.
 */
package com.ti.ccstudio.debug.service.events;

import com.ti.ccstudio.debug.service.IDSBackendService.IDSTaskContext;
import com.ti.ccstudio.debug.service.IDSBackendService.IDSTaskDisplayedEvent;

import org.eclipse.cdt.dsf.datamodel.AbstractDMEvent;

public class DSTaskDisplayedEvent extends AbstractDMEvent<IDSTaskContext> implements IDSTaskDisplayedEvent {

	public DSTaskDisplayedEvent(IDSTaskContext context) {
		super(context);
	}
}
