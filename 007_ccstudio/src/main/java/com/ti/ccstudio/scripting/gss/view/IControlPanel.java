package com.ti.ccstudio.scripting.gss.view;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.ui.control.ITree;
import com.ti.ccstudio.scripting.ui.control.impl.Composite;
import com.ti.ccstudio.scripting.ui.view.IView;

/**
 * Scripted access to the target-specific control panel view.
 */
public interface IControlPanel extends IView
{
	/**
	 * This must equal the registered view ID, or the panel cannot be located.
	 */
	String ID = "com.ti.ccstudio.multi.purpose.view.ui.TargetSpecificView";

	/**
	 * Get the selection panel
	 * 
	 * @return tree control representing debug target selection panel
	 * @throws ScriptingException
	 */
	ITree getSelectionPane() throws ScriptingException;
	
	/**
	 * Get the entire target control panel composite. Useful if you want to use
	 * the GUISupport functionality rather than the GSS. Be careful since once
	 * you perform any UI operation on this widget, it can change and interfere 
	 * with the state of the highly dynamic view.
	 * 
	 * @return composite representing the entire view
	 * @throws ScriptingException
	 */
	Composite getControl() throws ScriptingException;

}
