package com.ti.ccstudio.scripting.gss.service;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.gss.ICCSDebugContext;
import com.ti.ccstudio.scripting.gss.ICCSDebugContexts;
import com.ti.ccstudio.scripting.gss.IDebugContexts;
import com.ti.ccstudio.scripting.ui.service.IService;

import java.util.Map;

/**
 * Service for launching, connecting and stepping a debug session, loading programs and symbols,
 * and setting debugger and launch properties. Most operations need an active debug session or
 * launch configuration and report failure with a ScriptingException.
 */
public interface IDebugService extends IService {

	/**
	 * Keys used by {@link #setDebuggerProperties}
	 */
	public static final String DBG_OPT_ON_PROGRAM_LOAD_OR_RESTART =
		"On a program load or restart";

	/**
	 * The DBG_OPT_* values are the option labels themselves, not symbolic ids, so the exact text,
	 * including the parenthetical notes, is what gets matched. Changing a single character makes
	 * the key stop referring to its option.
	 */
	public static final String DBG_OPT_ON_RESET = "On a reset";

	/**
	 * The long label text is part of the key. Keep it word-for-word, including the warning about
	 * interrupt servicing.
	 */
	public static final String DBG_OPT_HALT_TARGET_BEFORE_ACCESS =
		"Halt the target before any debugger access (will impact servicing of interrupts)";

	/**
	 * This key and the next one end in "(requires setting a breakpoint)". The suffix belongs to
	 * the key string and must be kept as is.
	 */
	public static final String DBG_OPT_HALT_ON_PROGRAM_TERMINATION =
		"Halt at program termination (requires setting a breakpoint)";

	public static final String DBG_OPT_ENABLE_CIO_FUNCTION =
		"Enable CIO function use (requires setting a breakpoint)";

	/**
	 * The value "Program" is the same as DBG_PAGE_PROGRAM. The two constants share text but one is
	 * an option key and the other a page name, so changing one does not mean the other should
	 * change.
	 */
	public static final String DBG_OPT_LOAD_PROGRAM = "Program";

	/**
	 * Option key for the initialization script setting. Like the other DBG_OPT_* keys, it pairs by
	 * position with a value in setDebuggerProperties.
	 */
	public static final String DBG_OPT_INITIALIZATION_SCRIPT = "Initialization Script";

	/**
	 * The DBG_PAGE_* values are page names, not option keys. Passing one of them as a debugger
	 * option name does not refer to an option.
	 */
	public static final String DBG_PAGE_MAIN = "Main";
	/**
	 * Page name for target settings.
	 */
	public static final String DBG_PAGE_TARGET = "Target";
	/**
	 * Same text as DBG_OPT_LOAD_PROGRAM, used here as a page name.
	 */
	public static final String DBG_PAGE_PROGRAM = "Program";

	/**
	 * Launches the debugger.
	 * <p>
	 * Once the debugger has been launched the debugger session can be accessed by getting the
	 * <code>activeDebugSession</code> property.
	 * </p>
	 * 
	 * @throws ScriptingException if a fatal error occurs while launching the debugger.
	 */
	void launchTIDebugger () throws ScriptingException;

	/**
	 * Launches the debugger.
	 * <p>
	 * Once the debugger has been launched the debugger session can be accessed by getting the
	 * <code>activeDebugSession</code> property.
	 * </p>
	 * 
	 * @param launchExisting if <code>true</code> then try to launch the last created debugger
	 *            configuration. If <code>false</code> then only the current session will be
	 *            accessible through the <code>activeDebugSession</code> property.
	 * @throws ScriptingException if a fatal error occurs while launching the debugger.
	 */
	void launchTIDebugger (boolean launchExisting) throws ScriptingException;

	/**
	 * Delete existing launch configurations whose names match <code>launchConfigName</code>. More
	 * than one launch configuration can be deleted if several match the expression.
	 * <p>
	 * IMPORTANT: Please note that only the launch configuration can be deleted for which the
	 * sessions are terminated, otherwise call to this API will fail.
	 * </p>
	 * <p>
	 * If project name is specified using the second parameter <code>projectName</code> and it is
	 * not <code>null</code>, a launch configuration will be deleted only if the value of its
	 * associated project property matches this string.
	 * </p>
	 * 
	 * @param launchConfigName a name of the launch configuration to delete. Can be a part of a name
	 *            of a configuration.
	 * @param projectName an optional name of a project only those configuration associated with
	 *            this project will be deleted, else all configurations that match
	 *            launchConfigName.
	 * @throws ScriptingException if a fatal error occurs while deleting launch configuration
	 */
	void deleteLaunchConfigurations (String launchConfigName, String projectName)
			throws ScriptingException;

	/**
	 * Create a debug launch configuration for a device configuration.
	 * 
	 * @param config filename for the device configuration
	 * @param projectName the name of the project to associate the launch with. If the project name
	 *            is not found in the workspace, it will not be set.
	 * @throws ScriptingException if a fatal error occurs while creating launch configuration
	 */
	void createLaunchConfiguration (String config, String projectName) throws ScriptingException;

	/**
	 * Create a debug launch configuration for new device type using device contexts.
	 * 
	 * @param deviceContexts contexts specifying device to launch debugger for.
	 * @throws ScriptingException if a fatal error occurs while creating launch configuration
	 */
	void createLaunchConfig (ICCSDebugContexts deviceContexts) throws ScriptingException;

	/**
	 * Launch or connect to active target using the given debug contexts. Device selection can be
	 * done using a debug context containing families, devices, boards, cores or processors.
	 * 
	 * @param deviceContexts contexts specifying device to launch debugger for.
	 * @throws ScriptingException if a fatal error occurs while creating launch configuration
	 */
	void debug (ICCSDebugContexts deviceContexts) throws ScriptingException;

	/**
	 * <p>
	 * Runs the target to a location indicated by <code>lineNumber</code> in the file specified by
	 * <code>filePath</code>, similarly to the "Run to Line" command.
	 * </p>
	 * <p>
	 * Code Composer Studio must be launched with an active debug session before calling this command
	 * </p>
	 * 
	 * @param filePath path to a file where it will stop the target execution at the line number
	 *            indicated by <code>lineNumber</code>
	 * @param lineNumber line in the file at which to stop the target execution
	 * @throws ScriptingException if failed to get current session or failed to run to the given
	 *             line number
	 */
	void runToLine (String filePath, int lineNumber) throws ScriptingException;

	/**
	 * Can be used to delete all launches.
	 */
	void deleteAllLaunchConfigurations() throws ScriptingException;

	/**
	 * Step into from the current location taking into account source file information if
	 * present.
	 */
	void sourceStepIn() throws ScriptingException;

	/**
	 * Step over from the current location taking into account source file information if
	 * present.
	 */
	void sourceStepOver() throws ScriptingException;

	/**
	 * Connect or disconnect from the target
	 * 
	 * @param bConnect if <code>true</code> then connect to the target. If <code>false</code> then
	 *            disconnect from the target.
	 */
	void connectTarget(boolean bConnect) throws ScriptingException;

	/**
	 * Restore the debug state.
	 */
	void restoreDebugState() throws ScriptingException;

	/**
	 * Launch an existing launch configuration. This method must be passed fully qualified launch
	 * configuration name.
	 * 
	 * @param launchConfigName name of the launch configuration to launch
	 * @param BlockingLaunch will block until the active debug session terminates if
	 *            <code>true</code> else returns immediately.
	 * @throws ScriptingException
	 */
	void launchTIDebugger (String launchConfigName, boolean BlockingLaunch) throws ScriptingException;

	/**
	 * Load the program into the target.
	 * 
	 * <p>
	 * If there is no active launch configuration the this call will throw a ScriptingException.
	 * </p>
	 * 
	 * @param programPath this is the program file system path
	 * @throws ScriptingException
	 */
	void loadProgram (String programPath) throws ScriptingException;

	/**
	 * Reload last program associated with the active launch configuration into the debug target.
	 * <p>
	 * If there is no active launch configuration then this call will throw a ScriptingException.
	 * </p>
	 * 
	 * @throws ScriptingException if failed to reload program
	 */
	void reloadProgram () throws ScriptingException;

	/**
	 * Load a symbol file into the debug target.
	 * 
	 * <p>
	 * If there is no active launch configuration then this call will throw a ScriptingException.
	 * </p>
	 * 
	 * @param symbolFile full path to a symbol file.
	 * @param symOffset offset of the symbols in the symbol file.
	 * @param moduleId unique module reference associated with the symbols. The value of 0 has a
	 *            special meaning and indicates that the module ref will be automatically assigned
	 *            by the debugger.
	 * @throws ScriptingException if failed to load symbol file
	 */
	void loadSymbols (String symbolFile, int symOffset, int moduleId) throws ScriptingException;

	/**
	 * Add a symbol file to the debug target.
	 * <p>
	 * If there is no active launch configuration then this call will throw a ScriptingException.
	 * </p>
	 * 
	 * @param symbolFile a full path location of a symbol file
	 * @param symOffset an offset of the symbols in the symbol file (typically 0)
	 * @param modId a unique module reference associated with the symbols. The value of 0 has a
	 *            special meaning and indicates that the module ref will be automatically assigned
	 *            by the debugger.
	 * @throws ScriptingException if failed to add symbol file
	 */
	void addSymbols (String symbolFile, int symOffset, int modId) throws ScriptingException;

	/**
	 * Remove all symbols from the debug target.
	 * <p>
	 * If there is no active launch configuration then this call will throw a ScriptingException.
	 * </p>
	 * 
	 * @throws ScriptingException if failed to remove all symbol files
	 */
	void removeAllSymbols () throws ScriptingException;

	/**
	 * Sets the given debugger options for the given debug contexts.
	 * <p>
	 * If there is no active launch configuration then this call will throw a ScriptingException.
	 * </p>
	 * 
	 * @param debugOptionsName names of the debugger options, see
	 *            <code>IDebugService.DBG_OPT_*</code> names that are currently defined
	 * @param value values of the debugger options, in the same order as their names
	 * @param contexts array of contexts for which to apply the debugger options
	 * @throws ScriptingException if failed to invoke this command
	 */
	public void setDebuggerProperties (String[] debugOptionsName, Object[] value , ICCSDebugContext ...contexts) throws ScriptingException;

	/**
	 * Register debug contexts. If debug contexts are not passed to some of the API that
	 * requires them they will use the registered debug contexts.
	 * 
	 * @param context context for debug contexts
	 * @throws ScriptingException failed to register contexts or invoke this command
	 */
	void registerDebugContexts (IDebugContexts context) throws ScriptingException;

	/**
	 * Select if all device types should be shown for the given debug contexts.
	 * 
	 * @throws ScriptingException failed to show all device types or failed to invoke this command
	 */
	void showAllDeviceTypes (ICCSDebugContexts contexts, boolean value) throws ScriptingException;
	
	/**
	 * Set server launcher properties.
	 * 
	 * @param serverName name of server for which to set launch properties
	 * @param key names of the properties of the debug launch configuration
	 * @param value values of the properties, in the same order as their names
	 * @param contexts debug contexts for which to set the properties
	 * 
	 * @throws ScriptingException failed to set launch properties or failed to invoke this command
	 */
	void setLaunchProperties (String serverName, String[] key, Object[] value, ICCSDebugContext ... contexts) throws ScriptingException;

	/**
	 * Set server launcher properties given a list of properties.
	 * 
	 * @param serverName name of server for which to set launch properties
	 * @param targetName name of target
	 * @param propertyValuePat list of properties where each property is specified using a key and a value pair.
	 * @param contexts debug contexts for which to set the properties
	 * 
	 * @throws ScriptingException failed to set launch properties or failed to invoke this command
	 */
	void setLaunchProperties (String serverName, String targetName, Map<String, Object> propertyValuePat, ICCSDebugContext ... contexts) throws ScriptingException;
}
