package com.ti.ccstudio.debug.trace.ui;

/**
 * Interface representing the trace configuration dialog.
 */
public interface ITraceConfigurationDialog {

	/**
	 * Updates the message of the trace configuration dialog.
	 */
	public void updateMessage();
}
