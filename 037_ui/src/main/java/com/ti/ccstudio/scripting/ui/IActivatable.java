package com.ti.ccstudio.scripting.ui;

import com.ti.ccstudio.scripting.environment.ScriptingException;

/**
 * Interface for a UI element that can be activated. For example a window, editor, or dialog.
 */
public interface IActivatable {
	
	/**
	 * Activate the element and bring it to the front.
	 * 
	 * @throws ScriptingException
	 */
	public void activate() throws ScriptingException;

}
