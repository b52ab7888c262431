/*
 * Implements IDSAppConfiguredEvent as a DSF data-model event whose only payload is the
 * IDSApplicationContext passed to AbstractDMEvent.
 */
package com.ti.ccstudio.debug.service.events;

import com.ti.ccstudio.debug.service.IDSBackendService.IDSAppConfiguredEvent;
import com.ti.ccstudio.debug.service.IDSBackendService.IDSApplicationContext;

import org.eclipse.cdt.dsf.datamodel.AbstractDMEvent;

public class DSAppConfiguredEvent extends AbstractDMEvent<IDSApplicationContext> implements IDSAppConfiguredEvent {

	public DSAppConfiguredEvent(IDSApplicationContext context) {
		super(context);
	}
	
}
