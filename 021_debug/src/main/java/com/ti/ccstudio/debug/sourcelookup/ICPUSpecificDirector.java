/*
 * Extends the platform source lookup director with operations keyed by a CPU name. These cover
 * fetching containers or the CPU-specific container, adding to or replacing its children with a
 * duplicate flag, and adding or removing project containers by project and tool-chain type.
 */
package com.ti.ccstudio.debug.sourcelookup;

import org.eclipse.core.resources.IProject;
import org.eclipse.debug.core.sourcelookup.ISourceContainer;
import org.eclipse.debug.core.sourcelookup.ISourceLookupDirector;

public interface ICPUSpecificDirector extends ISourceLookupDirector
{
	public void addProject(IProject project, String projectType);
	public ISourceContainer[] getSourceContainers(String cpuName);
	public ICPUSpecificContainer getCPUSpecificContainer(String cpuName);
	public ISourceContainer[] getCPUSpecificContainers(String cpuName);
	public void addToCPUSpecificContainer(ISourceContainer[] containers, String cpuName, boolean allowDuplicate);
	public void setCPUSpecificContainers(ISourceContainer[] containers, String cpuName);
	public void addProjectContainer(IProject project, String projectType);
	public void removeProjectContainer(String toolChain, String projectName);	
}
