package com.ti.ccstudio.debug.mptv.ui;

import org.eclipse.ui.IWorkbenchPartSite;

/**
 * IMptvViewSite.java
 */
public interface IMptvViewSite 
{
	/* ------------------------------------------------------------------------------------------ *\
	 *  PUBLIC METHODS
	\* ------------------------------------------------------------------------------------------ */    
	
	/**
	 * Returns the workbench part site containing the Mptv View.
	 * 
	 * @return The workbench part site containing the Mptv View.
	 * 
	 * @see IWorkbenchSite
	 */
	public IWorkbenchPartSite getSite();
}

/* ------------------------------------------------------------------------------------------ *\
 *  End of file.
\* ------------------------------------------------------------------------------------------ */
