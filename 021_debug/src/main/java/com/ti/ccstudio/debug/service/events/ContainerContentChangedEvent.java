/*
 * A DSF data-model event whose sole payload is an IVurtualDMContainer context, kept by the
 * AbstractDMEvent superclass.
 */
package com.ti.ccstudio.debug.service.events;

import com.ti.ccstudio.debug.service.contexts.IVurtualDMContainer;

import org.eclipse.cdt.dsf.datamodel.AbstractDMEvent;

public class ContainerContentChangedEvent extends AbstractDMEvent<IVurtualDMContainer> {
	
	public ContainerContentChangedEvent (IVurtualDMContainer context) {
		super(context);
	}
	
}
