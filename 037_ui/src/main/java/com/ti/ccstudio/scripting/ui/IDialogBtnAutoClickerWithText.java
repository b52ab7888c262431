package com.ti.ccstudio.scripting.ui;

import com.ti.ccstudio.scripting.environment.ScriptingException;

/**
 * Interface for creating auto button clickers that can handle dialogs with text.
 * The auto button clicker is a helper utility that assists with clicking buttons on dialogs
 * 
 */
public interface IDialogBtnAutoClickerWithText extends IDialogBtnAutoClicker {

	/**
	 * Specifies the text which the dialog must contain to be handled by this auto clicker.
	 * @param dialogWithText
	 * @throws ScriptingException
	 */
	public void setText(String dialogWithText) throws ScriptingException;
	
}
