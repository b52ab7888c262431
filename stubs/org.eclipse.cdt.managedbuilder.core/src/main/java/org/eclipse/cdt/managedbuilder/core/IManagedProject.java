// Stand-in for Eclipse CDT managed build's org.eclipse.cdt.managedbuilder.core.IManagedProject: a project's build model: its project type and configurations.
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.core.resources.IResource;

public interface IManagedProject extends IBuildObject {
	IResource getOwner();

	IProjectType getProjectType();

	IConfiguration[] getConfigurations();

	IConfiguration getConfiguration(String id);

	IConfiguration createConfiguration(IConfiguration parent, String id);

	IConfiguration createConfigurationClone(IConfiguration parent, String id);

	void removeConfiguration(String id);

	String getDefaultArtifactName();

	/** Whether the project's project type and configurations were all found. */
	boolean isValid();
}
