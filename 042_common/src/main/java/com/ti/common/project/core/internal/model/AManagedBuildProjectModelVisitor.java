/*
 * Walks every configuration of a managed build project. Each configuration goes to the protected
 * visit hooks, along with each of its resource configurations whose file is found in the workspace
 * and counts as buildable; a hook returns true when it changed something. A changed configuration
 * is passed to handleConfigurationChanged after all its resource configurations are visited, and
 * the build info is saved once at the end if any configuration changed. The default hooks change
 * nothing, so subclasses override only the ones they need.
 */
package com.ti.common.project.core.internal.model;

import com.ti.common.project.core.internal.CommonProjectCorePlugin;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.IResourceConfiguration;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;

public abstract class AManagedBuildProjectModelVisitor
{
	/*
	 * protected
	 */
	
	protected boolean visit(IConfiguration configuration, IManagedProject project) throws CoreException
	{
		return false;
	}
	
	protected boolean visit(IResourceConfiguration resConfiguration, IManagedProject project) throws CoreException
	{
		return false;
	}
	
	protected void handleConfigurationChanged(IConfiguration configuration) throws CoreException
	{
	}
	
	/*
	 * public
	 */
	
	public final void visit(IManagedProject project)
	{
		IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
		boolean changesMade = false;
		
		try
		{
			for (IConfiguration configuration : project.getConfigurations())
			{
				boolean configurationChanged = false;
				
				// The |= evaluates the hook every time, so every hook runs even after an earlier
				// one has already reported a change.
				configurationChanged |= visit(configuration, project);
				
				for (IResourceConfiguration resConfiguration : configuration.getResourceConfigurations())
				{
					IFile file = (IFile)workspaceRoot.findMember(Path.fromOSString(resConfiguration.getResourcePath()));
					
					if (file != null && CTIProjectCoreUtils.isBuildableFile(file))
					{
						configurationChanged |= visit(resConfiguration, project);
					}
				}
				
				if (configurationChanged)
				{
					handleConfigurationChanged(configuration);
				}
				
				changesMade |= configurationChanged;
			}
		}
		catch (CoreException cx)
		{
			// A CoreException ends the walk over the remaining configurations, but changes
			// recorded before it are still saved below.
			CommonProjectCorePlugin.log(cx);
		}
		
		if (changesMade)
		{
			CTIProjectCoreUtils.saveBuildInfo(project);
		}
	}
}
