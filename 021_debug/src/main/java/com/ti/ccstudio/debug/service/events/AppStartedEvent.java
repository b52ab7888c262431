/*
 * A DSF data-model event whose only data is the ApplicationDMContext it hands to AbstractDMEvent.
 */
package com.ti.ccstudio.debug.service.events;

import com.ti.ccstudio.debug.service.contexts.ApplicationDMContext;

import org.eclipse.cdt.dsf.datamodel.AbstractDMEvent;

public class AppStartedEvent extends AbstractDMEvent<ApplicationDMContext>{
	
	public AppStartedEvent(ApplicationDMContext context) {
		super(context);
	}
	
}
