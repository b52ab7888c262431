/*
 * Implements IDSAppAboutToBeDeconfiguredEvent with an AbstractDMEvent over an
 * IDSApplicationContext; the class adds no state of its own.
 */
package com.ti.ccstudio.debug.service.events;

import com.ti.ccstudio.debug.service.IDSBackendService.IDSAppAboutToBeDeconfiguredEvent;
import com.ti.ccstudio.debug.service.IDSBackendService.IDSApplicationContext;

import org.eclipse.cdt.dsf.datamodel.AbstractDMEvent;

public class DSAppDeconfiguredEvent extends AbstractDMEvent<IDSApplicationContext> implements IDSAppAboutToBeDeconfiguredEvent {

	public DSAppDeconfiguredEvent(IDSApplicationContext context) {
		super(context);
	}
	
}
