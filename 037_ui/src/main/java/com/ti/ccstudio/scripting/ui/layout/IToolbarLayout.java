package com.ti.ccstudio.scripting.ui.layout;

import com.ti.ccstudio.scripting.environment.ScriptingException;

/**
 * Separator entries come back as empty IDs, and items on the right are wrapped, for example
 * "<Right:myId>".
 */
public interface IToolbarLayout {

	/**
	 * Returns the IDs of the toolbar items. One ID per toolbar item. 
	 * If unique the ID is available in the Preference's Command view.
	 * 
	 * If a toolbar item is a separator then the ID is empty.
	 * A toolbar item placed on the far right hand is prefix with '<Right:>' full string is "<Right:ID>"
	 * 
	 * @return IDs of the toolbar items.
	 * @throws ScriptingException Thrown if an error occurs.
	 */
	public String[] getToolbarLayout() throws ScriptingException;

	/**
	 * Returns the texts of the drop-down menus menu items.
	 * If a menu item is a separator then the text is IMenuLayout.SEPARATOR.
	 * If the menu item has sub-menu, a '>' character will be appended to the text.
	 *  
	 * @param toolbarItemId The ID of the toolbar item returned by <code>getToolbarLayout</code>
	 * @param menuPath The menu path
	 * @return The texts of the menu items to a specified menu path. An array of texts. An empty array if no menu items. If a menu item is a separator then the text is <code>IMenuLayout.SEPARATOR</code>.
	 * @throws ScriptingException Thrown if an error occurs.
	 */
	public String[] getToolbarItemMenuLayout(String toolbarItemId, String menuPath) throws ScriptingException;

}
