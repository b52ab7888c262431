/*
 * A DSF event on a ThreadDMContext that also carries one ACTION value, COLLAPSE or CONTENT, fixed
 * at construction and read through getAction.
 */
package com.ti.ccstudio.debug.service.events;

import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;

import org.eclipse.cdt.dsf.datamodel.AbstractDMEvent;

public class ModulesLayoutChangedDMEvent extends AbstractDMEvent<ThreadDMContext> {
	
	public static enum ACTION {COLLAPSE,CONTENT};
	
	private final ACTION fAction;
	
	public ModulesLayoutChangedDMEvent(ThreadDMContext context, ACTION action) {
		super(context);
		fAction = action;
	}
	
	public ACTION getAction(){
		return fAction;
	}
}
