package com.ti.base.internal.rcp;

import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;

/**
 * An action bar advisor is responsible for creating, adding, and disposing of
 * the actions added to a workbench window.
 */
public class ApplicationActionBarAdvisor extends ActionBarAdvisor 
{
	/**
	 * Adds no actions of its own, so the window gets only what the configurer supplies by default.
	 */
	public ApplicationActionBarAdvisor(IActionBarConfigurer configurer) 
	{
		super(configurer);
	}
}
