/*
 * A DSF data-model event carrying only an ApplicationDMContext, which the AbstractDMEvent
 * superclass stores and exposes.
 */
package com.ti.ccstudio.debug.service.events;

import com.ti.ccstudio.debug.service.contexts.ApplicationDMContext;

import org.eclipse.cdt.dsf.datamodel.AbstractDMEvent;

public class AppTerminatedEvent extends AbstractDMEvent<ApplicationDMContext>{
	
	public AppTerminatedEvent(ApplicationDMContext context) {
		super(context);
	}
	
}
