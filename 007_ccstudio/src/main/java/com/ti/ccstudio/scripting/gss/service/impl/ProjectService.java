/*
 * Gives scripts workspace-level project controls: it turns automatic building on or off through
 * the Eclipse workspace description, and it builds a <regexp> pattern that matches a project's
 * display label. The window passed to the constructor is stored but not used by these methods.
 */
package com.ti.ccstudio.scripting.gss.service.impl;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.gss.IWorkbenchWindow;
import com.ti.ccstudio.scripting.gss.service.IProjectService;
import com.ti.ccstudio.scripting.ui.UIScripting;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

public class ProjectService implements IProjectService
{

	private IWorkbenchWindow fWorkbenchWindow;
	
	public ProjectService(IWorkbenchWindow wb)
	{
		fWorkbenchWindow = wb;
	}

	/* (non-Javadoc)
	 * @see com.ti.ccstudio.scripting.gss.service.IProjectService#enableAutobuild(boolean)
	 */
	public void enableAutobuild(boolean enable) throws ScriptingException
	{
		UIScripting.log();
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IWorkspaceDescription desc = workspace.getDescription();
		desc.setAutoBuilding(enable);
		
		try {
			// The description is a copy, so the change only takes effect once it is written back
			// here; a CoreException is passed on through UIScripting.
			workspace.setDescription(desc);
		} catch (CoreException e) {
			UIScripting.throwException(e);
		}
	}

	/* (non-Javadoc)
	 * @see com.ti.ccstudio.scripting.gss.service.IProjectService#getRegExpForProject(String)
	 */
	public String getRegExpForProject(String project) throws ScriptingException
	{
		// \Q...\E matches the name literally, and the optional leading > and trailing " [..." let
		// it match labels such as "demo", ">demo" or "demo [Active - Debug]".
		return "<regexp>>?\\Q" + project + "\\E( *\\[.*)?";
	}
}
