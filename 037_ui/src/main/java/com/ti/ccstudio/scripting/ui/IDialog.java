package com.ti.ccstudio.scripting.ui;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.ui.control.IComposite;

/**
 * Interface for interacting with a dialog.
 */
public interface IDialog extends IComposite, IActivatable {
	
	/**
	 * Wait until the dialog's title bar contains the specified text 
	 * @param text Text to search.
	 * @throws ScriptingException
	 */
	public void waitUntilTitleHasText(String text) throws ScriptingException;

	/**
	 *  Wait until the dialog is closed.
	 * @throws ScriptingException
	 */
	public void waitUntilClosed() throws ScriptingException;

	/**
	 * Click the specified button.
	 * @param text Text to search.
	 * @throws ScriptingException
	 */
	public void pressButton(String text) throws ScriptingException;	

}
