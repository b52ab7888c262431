package com.ti.ccstudio.scripting.gss.view;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.gss.IRefreshPoint;
import com.ti.ccstudio.scripting.ui.control.IControl;
import com.ti.ccstudio.scripting.ui.control.ITable;
import com.ti.ccstudio.scripting.ui.view.IView;

import java.math.BigInteger;

/**
 * Scripted access to the Memory Browser view, which can also act as a refresh point through
 * IRefreshPoint.
 */
public interface IMemoryView extends IView, IRefreshPoint
{
	/* View ID */
	String ID = "org.eclipse.cdt.debug.ui.memory.memorybrowser.MemoryBrowser";

	/* Rendering Type strings */
	public static final String RENDERING_HEX_TYPE = "Hex";
	/**
	 * These are the rendering format names accepted by changeDisplayFormat.
	 */
	public static final String RENDERING_ASCII_TYPE = "ASCII";
	public static final String RENDERING_SIGNED_INT_TYPE = "Signed Integer";
	public static final String RENDERING_UNSIGNED_INT_TYPE = "Unsigned Integer";
	public static final String RENDERING_TRADITIONAL = "Traditional";

	/* Action names */
	public static final String ACTION__ADDRESS_TEXT = "ComboBoxAction";
	/**
	 * These are the action IDs of the two combo boxes, the address and the memory page, used for
	 * lookup; they are not their visible labels.
	 */
	public static final String ACTION__MEMORY_PAGE= "ComboBoxActionMemoryPageName";

	/* Other names */
	public static final String FIELD__ADDRESS_TEXT = "Address Text";
	/**
	 * These are the field names of the same two combo boxes.
	 */
	public static final String FIELD__MEMORY_PAGE_NAME = "Memory Page";
	
	/* View Toolbar and Menu item names */
	public static final String REFRESH_TB = "Refresh";
	public static final String LOCKVIEW_TB = "Lock View";
	public static final String UNLOCKVIEW_TB = "Unlock View";
	public static final String SAVEMEMORY_TB = "Save Memory";
	/**
	 * The toolbar labels carry no ellipsis, unlike the context menu labels below.
	 */
	public static final String LOADMEMORY_TB = "Load Memory";
	public static final String FILLMEMORY_TB = "Fill Memory";
	public static final String ENABLE_MEMORY_ANALYSIS_TB = "Enable Memory Analysis";
	public static final String CONTINUOUS_REFRESH_TB = "Continuous Refresh";
	public static final String OPEN_NEW_VIEW_TB = "Open New View";
	public static final String PIN_TO_DEBUG_CONTEXT = "Pin to Debug Context";
	
	/* Dialog window titles */
	public static final String SAVEMEMORY_DLG = "Save Memory";
	public static final String LOADMEMORY_DLG = "Load Memory";
	public static final String FILLMEMORY_DLG = "Fill Memory";
	
	/**
	 * The Copy To Memory and Set Row Size dialogs are reached from the context menu.
	 */
	public static final String COPYTOMEMORY_DLG = "Copy To Memory";
	public static final String SET_ROW_SIZE_DLG = "Set Row Size";
	
	/**
	 * This is the title of the informational dialog.
	 */
	public static final String INFO_DLG = "Information";
	/**
	 * Matched literally, including the ellipsis.
	 */
	public static final String CONFIGURE_CM = "Configure...";

	/* View Context menu item names */
	public static final String SHOWCACHECOLORING_CM = "Show Cache Coloring";
	public static final String SHOWCACHELINEMARKERS_CM = "Show Cache Line Markers";
	public static final String COPYTOCLIPBOARD_CM = "Copy To Clipboard";
	public static final String COPYTOMEMORY_CM = "Copy To Memory";
	/**
	 * Context menu variants carry an ellipsis; the WM variants reach the same dialogs through the
	 * Tools menu, with the menu path separated by "/".
	 */
	public static final String LOADMEMORY_CM = "Load Memory...";
	public static final String SAVEMEMORY_CM = "Save Memory...";
	public static final String FILLMEMORY_CM = "Fill Memory...";
	public static final String LOADMEMORY_WM = "Tools/Load Memory";
	public static final String SAVEMEMORY_WM = "Tools/Save Memory";
	public static final String FILLMEMORY_WM = "Tools/Fill Memory";
	public static final String AUTO_ROW_SIZE_CM = "Auto Size To Fill";
	public static final String ROW_SIZE_CM = "Row Size";
	public static final String CUSTOM_CM = "Custom...";
	public static final String TILER_DISPLAY_CM = "Tiler Display";
	public static final String PRINT_CM = "Print";
	public static final String REFERENCEBUFFER_CM = "Reference Buffer";
	public static final String LOCKVIEW_CM = "Lock View";
	public static final String REFRESH_CM = "Refresh";
	public static final String CONTINUOUS_REFRESH_CM = "Continuous Refresh";
	
	/**
	 * Memory rows are presented as a table.
	 */
	ITable getControl() throws ScriptingException;

	/**
	 * This method will wait until the address has a new text value set
	 * 
	 * @param address The address to set
	 * @throws ScriptingException
	 */
	void gotoAddress(String address) throws ScriptingException;

	/**
	 * Determines whether the Address text UIControl is enabled
	 * @return true if control is enabled, false otherwise
	 * @throws ScriptingException
	 */
	boolean isAddressTextEnabled() throws ScriptingException;

	/**
	 * Determines whether the Memory Page text UIControl is enabled
	 * @return true if control is enabled, false otherwise
	 * @throws ScriptingException
	 */
	boolean isMemoryPageEnabled() throws ScriptingException;

	/**
	 * This method returns the text (name) of the currently selected memory space 
	 * for the view's active tab.
	 * @return Memory space name
	 * @throws ScriptingException
	 */
	String getMemoryPageText() throws ScriptingException;

	/**
	 * This returns the raw memory page control, for checks beyond its text.
	 */
	IControl getMemoryPageTextUIControl() throws ScriptingException;

	/**
	 * This method returns the text of the currently selected Address/expression drop-down
	 * @return Address Text
	 * @throws ScriptingException
	 */
	String getAddressText() throws ScriptingException;

	/**
	 * This returns the raw address control, for checks beyond its text.
	 */
	IControl getAddressTextUIControl() throws ScriptingException;

	/**
	 * This method returns an array of the available formats.
	 * @return Array of display formats
	 * @throws ScriptingException
	 */
	String[] getDisplayFormats() throws ScriptingException;

	/**
	 * Get the name of the currently selected tab
	 * @return Label text
	 * @throws ScriptingException
	 */
	String getLabel() throws ScriptingException;

	/**
	 * This method will return the currently selected address. This must fetch the address value
	 * from the address row column. This requires that the Address row column be enables.
	 * @return Selected address
	 * @throws ScriptingException
	 */
	String getSelectedAddress() throws ScriptingException;

	/**
	 * This method will call waitUntilSelectedAddressHasText to set the memory page of the selected
	 * rendering with the text.
	 * @param text Memory page text for the current tab
	 * @throws ScriptingException
	 */
	void setMemoryPageText(String text) throws ScriptingException;

	/**
	 * Closes the currently selected memory rendering.
	 * @throws ScriptingException
	 */
	void removeMemoryRendering() throws ScriptingException;

	/**
	 * This method will wait until the address has a new text value set.
	 * @param address
	 * @param text
	 * @throws ScriptingException
	 */
	void waitUntilSelectedAddressHasText(String address, String text) throws ScriptingException;

	/**
	 * This method saves memory to file.
	 * 
	 * @param dialogType Determines if the file should be fetched again from the folder or if the 
	 * 					 SWTBot should generate the folder/file combination.
	 * @param fileFormat The file format for the saved file
	 * 					 Options are: Binary, Intel Hex, or Texas Instruments Hex
	 * @param folder	 Folder where the file is to be saved
	 * @param filename	 Name of the file
	 * @throws Exception
	 */
	void saveMemoryFile(String dialogType, String fileFormat, String folder, String filename) throws Exception;
	
	/**
	 * This method saves memory to file.
	 * 
	 * @param dialogType Determines if the file should be fetched again from the folder or if the 
	 * 					 SWTBot should generate the folder/file combination.
	 * @param fileFormat The file format for the saved file
	 * 					 Options are: Binary, Intel Hex, or Texas Instruments Hex
	 * @param folder	 Folder where the file is to be saved
	 * @param filename	 Name of the file
	 * @param newLength	 Length of data saved
	 * @throws Exception
	 */
	void saveMemoryFile(String dialogType, String fileFormat, String folder, String filename, String newLength) throws Exception;

	/**
	 * This toggles cache highlighting in the memory display.
	 */
	void setCacheHighlighting(boolean on) throws ScriptingException;

	/**
	 * The mode is passed as the text of the coloring option.
	 */
	void setColoringMode(String mode) throws ScriptingException;

	/**
	 * Changes the format of the selected tab.
	 * @param format Format of the active tab
	 * @throws ScriptingException
	 */
	void changeDisplayFormat(String format) throws ScriptingException;

	/**
	 * The address is a BigInteger so that addresses beyond the int and long ranges are accepted.
	 */
	void setText(BigInteger address, String text) throws ScriptingException;

	/**
	 * Clear the address history.
	 * This method clicks on Clear History from the Go to address bar button.
	 * @throws ScriptingException
	 */
	void clearAddressHistory() throws ScriptingException;

	/**
	 * This method clicks on the Go to address bar button and selects "Clear" and waits
	 * until the address changes to the requested address.
	 * @param address Address to clear
	 * @throws ScriptingException
	 */
	void clickGoToAddressBarButton(String address) throws ScriptingException;

	/**
	 * Get the rendering count til its present in the Memory View tab.
	 * 
	 * @return total count of rendering
	 * @throws ScriptingException
	 */
	int getRenderingCount() throws ScriptingException;

	/**
	 * Return the tooltip text of the specified element
	 * 
	 * @param rowNumber Represents the row number in the tree
	 * @param elementNumber Represents the tree element
	 * 
	 * @throws ScriptingException
	 */
	String getToolTipText(int rowNumber, int elementNumber) throws ScriptingException;
}
