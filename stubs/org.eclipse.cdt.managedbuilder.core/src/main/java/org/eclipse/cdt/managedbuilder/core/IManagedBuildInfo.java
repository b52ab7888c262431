// Stand-in for Eclipse CDT managed build's org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo: the build information of a project.
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.core.resources.IResource;

public interface IManagedBuildInfo {
	IResource getOwner();

	IManagedProject getManagedProject();

	void setManagedProject(IManagedProject project);

	IConfiguration getDefaultConfiguration();

	boolean setDefaultConfiguration(IConfiguration configuration);

	boolean setDefaultConfiguration(String configName);

	String getConfigurationName();

	String[] getConfigurationNames();

	String getBuildArtifactExtension();

	String getOutputExtension(String resourceExtension);

	ITool getToolFromInputExtension(String extension);

	/** The libraries, as command-line arguments, of the default configuration's tool that makes the extension. */
	String[] getLibsForConfiguration(String extension);

	boolean isValid();

	void setValid(boolean isValid);

	void setRebuildState(boolean rebuild);
}
