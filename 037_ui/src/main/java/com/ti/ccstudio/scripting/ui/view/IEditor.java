package com.ti.ccstudio.scripting.ui.view;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.ui.IActivatable;
import com.ti.ccstudio.scripting.ui.IWorkbenchWindow;
import com.ti.ccstudio.scripting.ui.action.IMenuAction;
import com.ti.ccstudio.scripting.ui.control.IControl;

import org.eclipse.ui.IEditorPart;

/**
 * Interface for all editors.
 */
public interface IEditor extends IActivatable {
	
	/**
	 * Returns the control of this view.
	 * @return The control of this view.
	 * @throws ScriptingException Thrown if an error occurs.
	 */
	IControl getControl() throws ScriptingException;
	
	/**
	 * Return the menu action associated with this layout item. 
	 * The injection must contain an extension point tag for the look up mechanism to 
	 * work properly.
	 * 
	 * @param menuPath Menu path. Cannot be <code>null</code> nor empty string.
	 * @return The menu action.
	 * @throws ScriptingException Thrown if an error occurs.
	 */
	IMenuAction getContextMenuAction(String menuPath) throws ScriptingException;
	
	/**
	 * Close this editor view.
	 * @param save Saves the editor before closing it.
	 * @throws ScriptingException Thrown if an error occurs.
	 */
	void close(boolean save) throws ScriptingException;
	
	/**
	 * Returns the workbench window this view belongs to.
	 * @return The workbench window this view belongs to.
	 * @throws ScriptingException Thrown if an error occurs.
	 */
	IWorkbenchWindow getWorkbenchWindow() throws ScriptingException;
	
	/**
	 * Returns the platform editor part of this view.
	 * @return The platform editor part of this view.
	 */
	IEditorPart getEditorPart();
	
	/**
	 * Returns the workspace relative file path that is being edited. If unknown then it returns an empty string.
	 * @return The workspace relative file path that is being edited.
	 */
	String getWorkspacePath() throws ScriptingException;
	
	/**
	 * Returns the absolute OS path that is being edited. If unknown then it returns an empty string.
	 * @return The absolute OS path that is being edited.
	 */
	String getOSPath() throws ScriptingException;
}
