/*
 * A DSF event pairing any IDMContext with an untyped payload object; getData returns it unchanged,
 * so receivers must cast it themselves.
 */
package com.ti.ccstudio.debug.service.events;

import org.eclipse.cdt.dsf.datamodel.AbstractDMEvent;
import org.eclipse.cdt.dsf.datamodel.IDMContext;

/**
 * Select some element in UI event
 *
 */
public class SelectElementEvent extends AbstractDMEvent<IDMContext>{

	private final Object fData;
	
	public SelectElementEvent(IDMContext context, Object data) {
		super(context);
		
		fData = data;
	}
	
	public Object getData() {
		return fData;
	}

}
