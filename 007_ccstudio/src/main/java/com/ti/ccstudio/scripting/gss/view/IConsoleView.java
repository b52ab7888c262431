package com.ti.ccstudio.scripting.gss.view;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.ui.control.IText;
import com.ti.ccstudio.scripting.ui.view.IView;

/**
 * Scripted access to the Console view, whose content is a single text control.
 */
public interface IConsoleView extends IView
{
	/**
	 * This must equal the workbench ID of the Console view.
	 */
	String ID = "org.eclipse.ui.console.ConsoleView";
	
	/* View Toolbar and Menu item names */
	public static final String CLEAR_CONSOLE_VT = "Clear Console";
	/**
	 * The title area is read through getTitleText instead of ITitleView because the view has two
	 * Pin check boxes.
	 */
	public static final String PIN_CONSOLE_VT = "Pin Console";
	public static final String DISPLAY_SELECTED_CONSOLE_VT = "Display Selected Console";

	/**
	 * The whole console content is returned as one text control.
	 */
	IText getControl() throws ScriptingException;

	/**
	 * Get the current text of the title. This view does not use the 
	 * ITitleView methods since it has 2 separate Pin check boxes.
	 * 
	 * @return title text
	 * @throws ScriptingException
	 */
	String getTitleText() throws ScriptingException;
}
