package com.ti.ccstudio.scripting.gss.service;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.ui.service.IService;

/**
 * Defines methods for using Status Line Manager.
 * 
 */
public interface IStatusLineManagerService extends IService {

	/**
	 * Ids of status line contribution items. Pass them as the identifier or drop-component-id
	 * arguments below. They must match the item ids exactly.
	 */
	public static final String FILE_STATE_ID = "ElementState";
	/**
	 * Id of the input mode indicator.
	 */
	public static final String FILE_INPUT_MODE_ID = "InputMode";
	/**
	 * Id of the input position indicator.
	 */
	public static final String FILE_INPUT_POSITION_ID = "InputPosition";

	/**
	 * Returns true if the status line contribution item with a given identifier exists.
	 * 
	 * @param identifier of the contribution item to test
	 * @return <code>true</code> if the status line has a contribution item with the given
	 *         identifier; <code>false</code> otherwise.
	 * @throws ScriptingException failed to identify if an item exists or not
	 */
	boolean isIndicatorExist (String identifier) throws ScriptingException;

	/**
	 * Returns true if the status line manager has a status line contribution item.
	 * 
	 * @return <code>true</code> if the status line has at least one control;
	 *         <code>false otherwise</code>
	 */
	boolean hasIndicator () throws ScriptingException;

	/**
	 * Blocks the current thread until the status line has the expected text.
	 * 
	 */
	void waitUntilHasText (String expectedString) throws ScriptingException;

	/**
	 * Blocks the current thread until the given status indicator has the expected text.
	 * 
	 */
	void waitUntilHasText (String indicatorID, String expectedString) throws ScriptingException;

	/**
	 * Blocks until the indicator with this identifier is visible. The text argument also takes
	 * part in matching the indicator.
	 */
	void waitUnitlIndicatorVisible (String identifier, String text) throws ScriptingException;

	/**
	 * Blocks until the indicator with this identifier and text is no longer visible. It is the
	 * counterpart of waitUnitlIndicatorVisible.
	 */
	void waitUnitlIndicatorNotVisible (String identifier, String text) throws ScriptingException;

	/**
	 * Blocks the current thread until the status indicator text field is not empty ("") for the
	 * given indicator specified by the drop component id.
	 * 
	 * @param statusIndicatorIdentifier
	 * 
	 */
	void waitUnitlNotEmpty (String statusIndicatorIdentifier) throws ScriptingException;

	/**
	 * Blocks the current thread until the status indicator text field becomes empty ("") for the
	 * given indicator specified by the drop component id.
	 * 
	 * @param statusIndicatorIdentifier
	 * 
	 */
	void waitUnitlEmpty (String statusIndicatorIdentifier) throws ScriptingException;

	/**
	 * Waits until the count of the given indicator equals the given count.
	 * 
	 */
	void waitUntilCountEquals (String progressIdentifier, int loopCount) throws ScriptingException;

	/**
	 * Returns label for the first indicator with a matching <code>drop-component-id</code>,
	 */

	String getIndicatorLabel (String id) throws ScriptingException;

	/**
	 * Returns label for the first indicator with a matching <code>drop-component-id</code> and the
	 * <code>text</code>.
	 * 
	 * @throws ScriptingException
	 */
	String getIndicatorLabel (String id, String text) throws ScriptingException;

	/**
	 * Returns labels for all indicators.
	 * 
	 * @throws ScriptingException
	 */
	public String[] getIndicatorLabels () throws ScriptingException;

	/**
	 * Returns labels for all indicators with a matching <code>drop-component-id</code>,
	 * 
	 * @throws ScriptingException
	 */
	public String[] getIndicatorLabels (String drop_component_id) throws ScriptingException;
}
