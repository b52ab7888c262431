package com.ti.ccstudio.scripting.ui;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.ui.view.IEditor;

/**
 * This interface is used to provide concrete implementation of editors
 */
public interface IEditorFactory {

	/**
	 * Create the concrete editor for the given path in the given window.
	 * 
	 * @throws ScriptingException
	 */
	public IEditor createEditor(String path, IWorkbenchWindow window) throws ScriptingException;
	
}
