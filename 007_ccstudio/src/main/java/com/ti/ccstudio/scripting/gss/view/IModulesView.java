package com.ti.ccstudio.scripting.gss.view;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.ui.control.IText;
import com.ti.ccstudio.scripting.ui.control.ITree;
import com.ti.ccstudio.scripting.ui.view.IDetailPane;
import com.ti.ccstudio.scripting.ui.view.IView;

/**
 * Scripted access to the Modules view: a symbol tree plus a text detail pane.
 */
public interface IModulesView extends IView, IDetailPane
{
	/**
	 * This must equal the workbench ID of the Modules view.
	 */
	String ID = "org.eclipse.debug.ui.ModuleView";

	/* View Toolbar and Menu item names */
	//See ITitleView for title items
	public static final String REMOVE_SYMBOLS_CM = "Remove Symbols";
	/**
	 * These labels must match the context menu items exactly.
	 */
	public static final String RELOAD_SYMBOLS_CM = "Reload Symbols";
	public static final String RELOAD_PROGRAM_CM = "Reload Program";
	/**
	 * The trailing ellipsis is part of the label.
	 */
	public static final String FIND_CM = "Find...";
	
	/**
	 * These labels belong to the view toolbar and the view menu, not to the context menu.
	 */
	public static final String OPEN_VT = "Open";
	public static final String PREFERENCES_VM = "Preferences...";
	
	/**
	 * Loaded modules and their symbols are exposed as a tree.
	 */
	ITree getControl() throws ScriptingException;

	/**
	 * Details of the selected module are shown in this text pane.
	 */
	IText getDetailPane() throws ScriptingException;

	/**
	 * Called to load the program into the module details view. Parameters are
	 * taken from the information in the the module details view's columns
	 * 
	 * @param fileName
	 *            Name of the binary file containing the program
	 * @throws ScriptingException
	 */
	public void loadProgram(String fileName) throws ScriptingException;

	/**
	 * Called to load program symbols into the module details view. Parameters
	 * are taken from the information added to the the module details view's
	 * columns
	 * 
	 * @param fileName
	 *            Name of the binary file containing the program
	 * @param codeBase
	 *            Base address of the program code
	 * @param dataBase
	 *            Base address of the program data
	 * @throws ScriptingException
	 */
	public void loadSymbols(String fileName, int codeBase, int dataBase)
			throws ScriptingException;

	/**
	 * Called to add program symbols into the module details view. Parameters
	 * are taken from the information added to the the module details view's
	 * columns
	 * 
	 * @param fileName
	 *            Name of the binary file containing the program
	 * @param codeBase
	 *            Base address of the program code
	 * @param dataBase
	 *            Base address of the program data
	 * @throws ScriptingException
	 */
	public void addSymbols(String fileName, int codeBase, int dataBase)
			throws ScriptingException;

	/**
	 * Removes the selected file name's symbols from the module details view's
	 * symbol list
	 * 
	 * @param fileName
	 * @throws ScriptingException
	 */
	public void removeSymbol(String fileName) throws ScriptingException;
	
	/**
	 * Reloads the selected file name's symbols from the module details view's
	 * symbol list
	 * 
	 * @param fileName
	 * @throws ScriptingException
	 */
	public void reloadSymbols(String fileName) throws ScriptingException;

	/**
	 * Removes all file symbols from the module details view's symbol list
	 * 
	 * @throws ScriptingException
	 */
	public void removeAllSymbols() throws ScriptingException;

	/**
	 * Toggles whether to show symbol names beginning with dollar sign
	 * 
	 * @param hide -
	 *            if true hides symbols starting with dollar sign.
	 * @throws ScriptingException
	 */
	public void hideSymbolsWithDollarSign(boolean hide)
			throws ScriptingException;

	/**
	 * 
	 * Toggles whether to show symbols names that start with a double underscore
	 * 
	 * @param hide -
	 *            if true hides symbols starting with two underscores
	 * @throws ScriptingException
	 */
	public void hideSymbolsWithDoubleUnderscore(boolean hide)
			throws ScriptingException;

	/***
	 * Toggles whether library symbols are hidden
	 * 
	 * @param hide -
	 *            if true library symbols are hidden
	 * @throws ScriptingException
	 */
	public void hideLibrarySymbols(boolean hide) throws ScriptingException;
}
