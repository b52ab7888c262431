package com.ti.base.internal.rcp;

import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/**
 * This workbench advisor creates the window advisor, and specifies the
 * perspective id for the initial window.
 */
public class ApplicationWorkbenchAdvisor extends WorkbenchAdvisor 
{
	/**
	 * Must match the perspective id registered for Perspective.
	 */
	private static final String PERSPECTIVE_ID = "com.ti.base.rcp.perspective"; //$NON-NLS-1$

	/**
	 * Every workbench window gets the same advisor, so all windows share one startup
	 * configuration.
	 */
	public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer wc) 
	{
		return new ApplicationWorkbenchWindowAdvisor(wc);
	}

	public String getInitialWindowPerspectiveId() {return PERSPECTIVE_ID;}

}
