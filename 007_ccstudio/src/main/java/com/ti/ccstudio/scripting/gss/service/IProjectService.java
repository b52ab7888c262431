package com.ti.ccstudio.scripting.gss.service;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.ui.service.IService;

/**
 * Defines methods to set and get options for projects in the Code Composer Studio.
 */
public interface IProjectService extends IService {
	/**
	 * Sets option to build projects automatically.
	 * 
	 * @param bAutoBuild boolean value which indicates whether auto build should be enabled
	 * @throws ScriptingException on failure to enable Auto Build
	 */
	void enableAutobuild (boolean bAutoBuild) throws ScriptingException;

	/**
	 * @param projectName name of the project for which a RegExp is needed
	 * @return String containing the RegExp for the given project
	 * @throws ScriptingException failed to execute the command
	 */
	public String getRegExpForProject (String projectName) throws ScriptingException;

}
