package com.ti.ccstudio.scripting.ui;

import com.ti.ccstudio.scripting.environment.ScriptingException;

/**
 * Interface for creating auto button clickers.
 * The auto button clicker is a helper utility that assists with clicking buttons on dialogs
 * 
 */
public interface IDialogBtnAutoClicker {
	/**
	 * Specifies the title of the dialog which this auto button clicker is configured to detect 
	 * and handle. The call is a blocking call which waits to detect the specified dialog.
	 * @param title
	 * @throws ScriptingException
	 */
	public void setTitle(String title) throws ScriptingException;
	/**
	 * Specifies the button(s) of the dialog which this auto button clicker is configured to click.
	 * @param buttons
	 * @throws ScriptingException
	 */
	public void setButtons(String[] buttons) throws ScriptingException;
	/**
	 * Runs the auto button clicker to perform configured tasks.
	 * The auto clicker will wait until a dialog with the configured title appears and click the specified 
	 * button. This will run on a separate thread so continue on to the next step while the auto clicker 
	 * is running. 
	 * @throws ScriptingException
	 */
	public void run() throws ScriptingException;
	/**
	 * Stop the auto button clicker if it is configured and running. 
	 * The auto clicker will no longer seek for the configured dialog after calling stop.
	 * Its is safe to call stop even if the auto clicker is not running.
	 * 
	 * @throws ScriptingException
	 */
	public void stop() throws ScriptingException;	
}
