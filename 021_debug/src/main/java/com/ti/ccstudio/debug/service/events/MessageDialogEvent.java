package com.ti.ccstudio.debug.service.events;

import com.ti.ccstudio.debug.service.contexts.ApplicationDMContext;
import com.ti.debug.engine.dialogs.IBaseDialog;

/**
 * Message event class 
 *
 */
public class MessageDialogEvent {
	
	private ApplicationDMContext context;

	private IBaseDialog dlg;
	
	/**
	 * Carries a dialog from the engine to be shown for this application context.
	 */
	public MessageDialogEvent(ApplicationDMContext context, IBaseDialog dlg) {
		super();
		this.context = context;
		this.dlg = dlg;
	}

	/**
	 * 
	 * @return ApplicationDMContext this event is associated with
	 */
	public ApplicationDMContext getDMContext() {
		return context;
	}
	
	/**
	 * 
	 * @return Message for a user
	 */
	public IBaseDialog getDialog() {
		return dlg;
	}
}
