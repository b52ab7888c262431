// Part of the stand-in for Eclipse CDT managed build's model: a project's build model, its project type and configurations (org.eclipse.cdt.managedbuilder.core.IManagedProject).
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.IProjectType;
import org.eclipse.core.resources.IResource;

public class ManagedProject extends BuildObject implements IManagedProject {
	private final IResource owner;
	private IProjectType projectType;
	private final Map<String, IConfiguration> configurations = new LinkedHashMap<String, IConfiguration>();

	public ManagedProject(IResource owner, IProjectType projectType, String id) {
		this.owner = owner;
		this.projectType = projectType;
		this.id = id;
		this.name = owner.getName();
	}

	@Override
	public IResource getOwner() {
		return owner;
	}

	@Override
	public IProjectType getProjectType() {
		return projectType;
	}

	@Override
	public IConfiguration[] getConfigurations() {
		List<IConfiguration> all = new ArrayList<IConfiguration>(configurations.values());
		return all.toArray(new IConfiguration[all.size()]);
	}

	@Override
	public IConfiguration getConfiguration(String cfgId) {
		return configurations.get(cfgId);
	}

	@Override
	public IConfiguration createConfiguration(IConfiguration parent, String cfgId) {
		Configuration c = new Configuration(this, parent, cfgId, false);
		configurations.put(cfgId, c);
		return c;
	}

	@Override
	public IConfiguration createConfigurationClone(IConfiguration parent, String cfgId) {
		Configuration c = new Configuration(this, parent, cfgId, true);
		configurations.put(cfgId, c);
		return c;
	}

	/** Adds a configuration read back from the project's stored build settings. */
	void addConfiguration(IConfiguration c) {
		configurations.put(c.getId(), c);
	}

	@Override
	public void removeConfiguration(String cfgId) {
		configurations.remove(cfgId);
	}

	@Override
	public boolean isValid() {
		if (projectType == null) {
			return false;
		}
		for (IConfiguration c : configurations.values()) {
			if (c.getToolChain() == null) {
				return false;
			}
		}
		return true;
	}

	@Override
	public String getDefaultArtifactName() {
		return "${ProjName}"; //$NON-NLS-1$
	}
}
