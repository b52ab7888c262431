package com.ti.ccstudio.scripting.gss.service;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.gss.ICCSDebugContext;

/**
 * Unlike the other services, this interface does not extend IService. It is still obtained through
 * IServiceProvider.getSourceLookupService.
 */
public interface ISourceLookupService { 
    
	/**
	 * Adds a file system directory to the specified list of debug contexts source lookup.
	 * 
	 * @param path is a full path to a file system directory where the source files are located
	 * @param bRecurse if <code>true</code> then recurse in the path selected.
	 * @param ctxs specifies a collection of debug contexts which will have source lookup applied to
	 * @throws ScriptingException
	 */
	public void addFileSystemDirectory(String path, boolean bRecurse, ICCSDebugContext... ctxs) throws ScriptingException;
	
	/**
	 * Adds a file system directory to the specified common source lookup shared by all debug contexts.
	 * 
	 * @param path is a full path to a file system directory where the source files are located
	 * @param bRecurse if <code>true</code> then recurse in the path selected.
	 * @throws ScriptingException
	 */
	public void addCommonFileSystemDirectory(String path, boolean bRecurse) throws ScriptingException;
}
