package com.ti.ccstudio.scripting.gss.service;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.ui.service.IService;

/**
 * Defines methods to set system and service preferences.
 */
public interface IPreferenceService extends IService {
	/**
	 * Enumeration which reflects user selection in the Program prompt dialog.
	 * 
	 */
	public enum PromptValue {
		/**
		 * ALWAYS and NEVER skip the dialog and PROMPT asks each time. setReloadProgramOnChange and
		 * getReloadProgramOnChange exchange these values.
		 */
		ALWAYS, NEVER, PROMPT
	}

	/**
	 * A root preference page key for the preferences which control target setup. The value of key
	 * is <code>"Code Composer Studio/Debug/Target Setup"</code>.
	 */
	public static final String TARGET_SETUP_PP = "Code Composer Studio/Debug/Target Setup";

	/**
	 * Preference page key for {@link #setConnectTargetOnStartup} preference which controls if it is
	 * desired to automatically connect to the target on the debugger startup. The value of key is
	 * <code>"Connect to the target on debugger startup"</code>.
	 */
	public static final String CONNECT_TARGET_ON_STARTUP_T =
		"Connect to the target on debugger startup";

	/**
	 * Access to the Run/Debug Console preference page. The value is
	 * <code>Run&lt;fs&gt;Debug/Console</code>.
	 */
	public static final String RUN_DEBUG_CONSOLE_PP = "Run<fs>Debug/Console";

	/**
	 * This is a preference label, not a page key. The label text must match the option exactly, so
	 * keep the wording unchanged.
	 */
	public final static String SWITCH_TO_CCSEDIT_PERSPECTIVE_ON_TERMINATE =
		"Switch to CCSEdit perspective when all debug sessions are terminated";

	/**
	 * A root preference page key for the preferences which control debugger properties. The value
	 * of key is <code>"Code Composer Studio/Debug/Debugger Options/Generic"</code>.
	 */
	public static final String DEBUG_PROPERTIES_PP = "Code Composer Studio/Debug/Debugger Options/Generic";

	/**
	 * A root preference page key for the preferences such the location of OS support drivers. The
	 * value of key is <code>"Code Composer Studio/Debug/OS Support Drivers"</code>
	 */
	public static final String OS_DRIVER_PP = "Code Composer Studio/Debug/OS Support Drivers";

	/**
	 * Root debug page key. It is a prefix of the other "Code Composer Studio/Debug/..." page keys,
	 * which are its sub-pages.
	 */
	public static final String DEBUG_MAIN_PP = "Code Composer Studio/Debug";

	/**
	 * Preference label, matched by its exact text. The same setting is read and written by
	 * get/setShowAllProcessorsOnProjectLaunch.
	 */
	public static final String SHOW_ALL_PROCESSOR_ON_PROJECT_LAUNCH =
		"Show all processors when launching a project debug session";

	/**
	 * Console preference labels, matched by exact text. They are used with a console page key such
	 * as RUN_DEBUG_CONSOLE_PP.
	 */
	public static final String SHOW_CONSOLE_VIEW_ON_STD_OUT =
		"Show when program writes to standard out";

	/**
	 * Preference label for the standard error counterpart of the standard out option above. It is
	 * matched by exact text.
	 */
	public static final String SHOW_CONSOLE_VIEW_ON_STD_ERROR =
		"Show when program writes to standard error";

	/**
	 * Set the target configuration for the current active debug Connection.
	 * 
	 * @param targetConfig - Full path to the target configuration
	 * @throws ScriptingException if the target configuration cannot be set
	 */
	void setTargetConfiguration (String targetConfig) throws ScriptingException;

	/**
	 * This method sets OS driver path value in the debugger preferences.
	 * 
	 * @param driverName - key of the OS driver
	 * @param driverPath - path to the OS driver
	 * @throws ScriptingException failed to set the value for this preference property
	 */
	void setOSDriver (String driverName, String driverPath) throws ScriptingException;

	/**
	 * This method retrieves an OS driver file system path for a given name.
	 * 
	 * @param driverName the name (key) of an OS driver
	 * @return value of a key as a <code>String</code>
	 * @throws ScriptingException failed to get the value of an OS key of
	 *             {@link IPreferenceService#OS_DRIVER_PP} property.
	 */
	String getOSDriver (String driverName) throws ScriptingException;

	/**
	 * Turn on or off connect to the target on debugger load. If it is on then the next time the
	 * debugger starts up it will automatically connect to the target.
	 * 
	 * @param bConnect <code>true</code> if it is needed to connect to target on the debugger;
	 *            <code>false</code> otherwise
	 * @throws ScriptingException on failure to set connect to target on debugger startup
	 */
	void setConnectTargetOnStartup (boolean bConnect) throws ScriptingException;

	/**
	 * @return <code>true</code> if the preference is set to connect to the target on debugger
	 *         startup; <code>false</code> otherwise
	 * @throws ScriptingException failed to get connect to target on debugger startup value
	 */
	boolean getConnectTargetOnStartup () throws ScriptingException;

	/**
	 * Sets whether all processors are shown when launching a project debug session.
	 * 
	 * @param bShow
	 * @throws ScriptingException
	 */
	void setShowAllProcessorsOnProjectLaunch (boolean bShow) throws ScriptingException;

	/**
	 * @return <code>true</code> if all processors are shown when launching a project debug
	 *         session.
	 * @throws ScriptingException
	 */
	boolean getShowAllProcessorsOnProjectLaunch () throws ScriptingException;

	/**
	 * Sets the value of the reload program on change preference to <code>PROMPT</code>,
	 * <code>NEVER</code> or <code>ALWAYS</code>.
	 * 
	 * @param value new value of the preference
	 * @throws ScriptingException if failed to set a new value to the preference
	 */
	void setReloadProgramOnChange (PromptValue value) throws ScriptingException;

	/**
	 * Gets value of the reload program on change preference. Return either <code>PROMPT</code>,
	 * <code>NEVER</code>, or <code>ALWAYS</code>.
	 * 
	 * @return Current value of the preference
	 * @throws ScriptingException when failed to get value of the preference
	 */
	PromptValue getReloadProgramOnChange () throws ScriptingException;

	/**
	 * Sets boolean value of a specified property, for the given page title.
	 * 
	 * @param pageTitle property page of Eclipse Preference dialog
	 * @param propertyName a name of a property on specified page title
	 * @param propertyValue new boolean value of the property
	 * @throws ScriptingException if failed to set value of the property
	 */
	void setBooleanOption (String pageTitle, String propertyName, boolean propertyValue)
		throws ScriptingException;

	/**
	 * Gets boolean value of a specified property, for the given page title.
	 * 
	 * @param pageTitle property page of Eclipse Preference dialog
	 * @param propertyName a name of a property on specified page title
	 * @throws ScriptingException if failed to get value of the property
	 */
	boolean getBooleanOption (String pageTitle, String propertyName) throws ScriptingException;

	/**
	 * Gets String value of a specified property, for the given page title.
	 * 
	 * @param pageTitle property page of Eclipse Preference dialog
	 * @param propertyName a name of a property on specified page title
	 * @throws ScriptingException if failed to get value of the property
	 */
	String getStringOption (String pageTitle, String propertyName) throws ScriptingException;

	/**
	 * 
	 * Sets String value of a specified property, for the given page title.
	 * 
	 * @param pageTitle property page of Eclipse Preference dialog
	 * @param propertyName a name of a property on specified page title
	 * @param propertyValue a new value of the property
	 * @throws ScriptingException if failed to set value of the property
	 */
	void setStringOption (String pageTitle, String propertyName, String propertyValue)
		throws ScriptingException;

	/**
	 * Returns a path to the shared target configuration folder used by CCS.
	 * 
	 * @return Path to the shared target configuration directory
	 * @throws ScriptingException if failed to get path to the target configuration directory
	 * 
	 */
	public String getSharedTargetConfigurationFolder () throws ScriptingException;

	/**
	 * Sets a path to the shared target configuration folder used by CCS.
	 * 
	 * @param sharedTargetConfFolder Path to the shared target configuration directory
	 * @throws ScriptingException if failed to set path to the target configuration directory
	 */
	public void setSharedTargetConfigurationFolder (String sharedTargetConfFolder)
		throws ScriptingException;
}
