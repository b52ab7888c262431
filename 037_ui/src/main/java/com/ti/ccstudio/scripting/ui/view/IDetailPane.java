package com.ti.ccstudio.scripting.ui.view;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.ui.control.IControl;

/**
 *  Interface supported by views, which contain an additional detail pane.
 *
 */
public interface IDetailPane {

	/**
	 * Returns the detail pane as a scripting control rather than the raw SWT widget.
	 */
	public IControl getDetailPane() throws ScriptingException;
	
	
}
