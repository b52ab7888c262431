/*
 * A DSF data-model event that carries only an IExecutionDMContext and adds nothing to
 * AbstractDMEvent.
 */
package com.ti.ccstudio.debug.service.events;

import org.eclipse.cdt.dsf.datamodel.AbstractDMEvent;
import org.eclipse.cdt.dsf.debug.service.IRunControl.IExecutionDMContext;

public class PreRunEvent extends AbstractDMEvent<IExecutionDMContext> {
	
	public PreRunEvent (IExecutionDMContext context) {
		super(context);
	}
	
}
