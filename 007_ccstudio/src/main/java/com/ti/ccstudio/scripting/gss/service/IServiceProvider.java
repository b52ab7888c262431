package com.ti.ccstudio.scripting.gss.service;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.ui.service.IService;

/**
 * Single entry point for getting each gss service. Every getter may throw ScriptingException, so
 * callers should not assume a service is available.
 */
public interface IServiceProvider extends IService {

	/**
	 * Get IDebugService
	 */
	IDebugService getDebugService () throws ScriptingException;

	/**
	 * Get IProjectService
	 */
	IProjectService getProjectService () throws ScriptingException;

	/**
	 * Get IPreferenceService
	 */
	IPreferenceService getPreferenceService () throws ScriptingException;

	/**
	 * Get IStatusLineManagerService
	 */
	IStatusLineManagerService getStatusLineManagerService () throws ScriptingException;

	/**
	 * Get ITargetConfigurationService
	 */
	ITargetConfigurationService getTargetConfigurationService () throws ScriptingException;

	/**
	 * Get IWorkbenchWindowService
	 */
	IWorkbenchWindowService getWorkbenchWindowService () throws ScriptingException;

	/**
	 * Get IBreakpointService
	 */
	IBreakpointService getBreakpointService () throws ScriptingException;
	
	/**
	 * Provides methods to interact with Source lookup facility.
	 * 
	 */
	ISourceLookupService getSourceLookupService()throws ScriptingException;
}
