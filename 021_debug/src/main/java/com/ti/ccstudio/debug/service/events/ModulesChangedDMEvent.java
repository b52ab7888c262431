package com.ti.ccstudio.debug.service.events;

import org.eclipse.cdt.dsf.datamodel.AbstractDMEvent;
import org.eclipse.cdt.dsf.debug.service.IModules;
import org.eclipse.cdt.dsf.debug.service.IModules.ISymbolDMContext;

/**
 * Signals that the modules of the symbol context have changed.
 */
public class ModulesChangedDMEvent extends
		AbstractDMEvent<ISymbolDMContext> implements IModules.ModulesChangedDMEvent {

	/**
	 * @param context Should reference ApplicationContext or ThreadDMContext for TI Debug
	 */
	public ModulesChangedDMEvent(ISymbolDMContext context) {
		super(context);	
	}
}
