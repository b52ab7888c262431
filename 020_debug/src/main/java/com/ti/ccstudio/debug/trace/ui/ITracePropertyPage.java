package com.ti.ccstudio.debug.trace.ui;

import com.ti.ccstudio.debug.trace.core.ITraceManager;

import org.eclipse.jface.dialogs.IDialogPage;
import org.eclipse.jface.dialogs.IMessageProvider;

/**
 * Interface representing a trace view configuration page.
 */
public interface ITracePropertyPage extends IDialogPage, IMessageProvider {

	/**
	 * Initializes the trace view configuration page.
	 * 
	 * @param traceMgr The trace manager containing the page's information
	 * @param configDialog The configuration dialog containing the page
	 */
	public void init(final ITraceManager traceMgr,
	    final ITraceConfigurationDialog configDialog);

	/**
	 * Returns whether the trace view configuration page is complete.
	 * 
	 * @return complete status
	 */
	public boolean isPageComplete();

	/**
	 * Saves the current settings for the trace view configuration page.
	 * 
	 * @return boolean - false if a property is invalid, true otherwise
	 */
	public boolean saveProperties();
	
	/**
	 * Places a memento containing the trace view configuration page information
	 * into the given trace manager.
	 * 
	 * @param traceMgr The trace manager which contains the trace session to save
	 * the information for
	 */
	public void putMementoToMgr(final ITraceManager traceMgr);
}
