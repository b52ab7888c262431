package com.ti.ccstudio.scripting.ui.view;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.ui.IActivatable;
import com.ti.ccstudio.scripting.ui.IWorkbenchWindow;
import com.ti.ccstudio.scripting.ui.action.IMenuAction;
import com.ti.ccstudio.scripting.ui.action.IToolbarAction;
import com.ti.ccstudio.scripting.ui.control.IControl;

import org.eclipse.swt.widgets.Control;

/**
 * Interface for all views.
 * Includes support for the common Platform functionality of views e.g. Toolbars, Context menus.
 */
public interface IView extends IActivatable {
	
	/**
	 * Returns the control of this view.
	 * @return The control of this view.
	 * @throws ScriptingException Thrown if an error occurs.
	 */
	IControl getControl() throws ScriptingException;

	/**
	 * Returns a toolbar action associated with this view. The ID, or tooltip, of the action is available in via Preference
	 * -> General -> Key Bindings view. Must be visible and enable.
	 * 
	 * @param idOrTooltip
	 *            The ID or tooltip of the toolbar item
	 * @return an action. An error if action is not visible or disabled.
	 * @throws ScriptingException
	 *             Thrown if an error occurs.
	 */
	IToolbarAction getToolbarAction(String idOrTooltip) throws ScriptingException;
	
	/**
	 * @param controlClass Instance of this class.
	 * @param index The instances index. 0 - First instance, 1 - Second instance, etc.  
	 */
	IToolbarAction findToolbarAction(Class<Control> controlClass, int index) throws ScriptingException;

	
	
	/**
	 * Return the menu action associated with this layout item. 
	 * The injection must contain an extension point tag for the look up mechanism to 
	 * work properly.
	 * The parameter menuPath can be path string or action ID, which is available in the Preference's
	 * Command view. To enter action ID prefix with <regexp>.
	 * If table view, index 0 is the same as no index.
	 *  
	 * @param menuPath Menu path. Cannot be <code>null</code> nor empty string.
	 * @return The menu action.
	 * @throws ScriptingException Thrown if an error occurs.
	 */
	IMenuAction getMenuAction(String menuPath) throws ScriptingException;
	
	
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
	 * Close this view.
	 * 
	 * @throws ScriptingException
	 *             Thrown if an error occurs.
	 */
	void close() throws ScriptingException;

	/**
	 * Opens a new copy of this view.
	 * @return Returns a new instance of this view.
	 * @throws ScriptingException
	 *             Thrown if an error occurs.
	 */
	IView openNew() throws ScriptingException;


	/**
	 * Returns the workbench window this view belongs to. Better to cast to ((org.eclipse.ui.IWorkbenchWindow) ((WorkbenchWindow)fWorkbenchWindow).getPlatformWorkbenchWindow())
	 * @return The workbench window this view belongs to.
	 * @throws ScriptingException Thrown if an error occurs.
	 */
	IWorkbenchWindow getWorkbenchWindow() throws ScriptingException;
	
	/**
	 * Returns the injection's ID for this view. The injection's ID can be found in XML injection file at <tabItem id='<my id>'> or <treeItem id='<my id>'>.
	 * @return The injection's ID for this view.
	 * @throws ScriptingException Thrown if an error occurs.
	 */
	String getId() throws ScriptingException;

}
