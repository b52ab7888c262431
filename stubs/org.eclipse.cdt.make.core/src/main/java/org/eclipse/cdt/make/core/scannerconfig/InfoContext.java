// Stand-in for Eclipse CDT make's org.eclipse.cdt.make.core.scannerconfig.InfoContext: the project (and configuration) scanner information is collected for.
package org.eclipse.cdt.make.core.scannerconfig;

import org.eclipse.core.resources.IProject;

public class InfoContext {
	private final IProject project;
	private final String configurationId;

	public InfoContext(IProject project) {
		this(project, null);
	}

	public InfoContext(IProject project, String configurationId) {
		this.project = project;
		this.configurationId = configurationId;
	}

	public IProject getProject() {
		return project;
	}

	public String getConfigurationId() {
		return configurationId;
	}
}
