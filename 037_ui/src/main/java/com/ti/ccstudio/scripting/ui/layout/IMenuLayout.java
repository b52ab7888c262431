package com.ti.ccstudio.scripting.ui.layout;

import com.ti.ccstudio.scripting.environment.ScriptingException;

public interface IMenuLayout {

	/**
	 * Angle brackets keep this marker apart from any ordinary menu item text.
	 */
	static final String SEPARATOR = "<Separator>";
	
	/**
	 * Returns the texts of the menu items to a specified menu path.
	 * If a menu item is a separator then the text is <code>IMenuLayout.SEPARATOR</code>.
	 * Separators at the beginning and ending of the menu are not included.
	 * If the menu item has sub-menu, a '>' character will be appended to the text.
	 * 
	 * @param menuPath The menu path
	 * @return The texts of the menu items to a specified menu path. An array of texts. An empty array if no menu items. If a menu item is a separator then the text is <code>IMenuLayout.SEPARATOR</code>.
	 * @throws ScriptingException Thrown if an error occurs.
	 */
	public String[] getMenuTextLayout(String menuPath) throws ScriptingException;

	/**
	 * Returns the texts of the context menu items to a specified menu path.
	 * If a menu item is a separator then the text is <code>IMenuLayout.SEPARATOR</code>.
	 * Separators at the beginning and ending of the menu are not included.
	 * If the menu item has sub-menu, a '>' character will be appended to the text.
	 * 
	 * @param menuPath The menu path
	 * @return The texts of the menu items to a specified menu path. An array of texts. An empty array if no menu items. If a menu item is a separator then the text is <code>IMenuLayout.SEPARATOR</code>.
	 * @throws ScriptingException Thrown if an error occurs.
	 */
	public String[] getContextMenuTextLayout(String menuPath) throws ScriptingException;

	/**
	 * Returns the texts of the ruler context menu items to a specified menu path.
	 * If a menu item is a separator then the text is <code>IMenuLayout.SEPARATOR</code>.
	 * Separators at the beginning and ending of the menu are not included.
	 * If the menu item has sub-menu, a '>' character will be appended to the text.
	 * 
	 * @param menuPath The menu path
	 * @return The texts of the menu items to a specified menu path. An array of texts. An empty array if no menu items. If a menu item is a separator then the text is <code>IMenuLayout.SEPARATOR</code>.
	 * @throws ScriptingException Thrown if an error occurs.
	 */
	public String[] getRulerContextMenuTextLayout(String menuPath) throws ScriptingException;
	
	
	
}
