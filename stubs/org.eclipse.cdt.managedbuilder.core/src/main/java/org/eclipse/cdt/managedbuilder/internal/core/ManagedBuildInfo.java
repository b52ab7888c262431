// Part of the stand-in for Eclipse CDT managed build's model: the build information of a project (org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo).
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.core.resources.IResource;

public class ManagedBuildInfo implements IManagedBuildInfo {
	private final IResource owner;
	private IManagedProject managedProject;
	private IConfiguration defaultConfiguration;
	private boolean valid = true;

	public ManagedBuildInfo(IResource owner) {
		this.owner = owner;
	}

	@Override
	public IResource getOwner() {
		return owner;
	}

	@Override
	public IManagedProject getManagedProject() {
		return managedProject;
	}

	@Override
	public void setManagedProject(IManagedProject project) {
		this.managedProject = project;
	}

	@Override
	public IConfiguration getDefaultConfiguration() {
		if (managedProject == null) {
			return null;
		}
		if (defaultConfiguration == null || managedProject.getConfiguration(defaultConfiguration.getId()) == null) {
			IConfiguration[] all = managedProject.getConfigurations();
			defaultConfiguration = all.length > 0 ? all[0] : null;
		}
		return defaultConfiguration;
	}

	@Override
	public boolean setDefaultConfiguration(IConfiguration configuration) {
		if (configuration == null || managedProject == null
				|| managedProject.getConfiguration(configuration.getId()) != configuration) {
			return false;
		}
		defaultConfiguration = configuration;
		return true;
	}

	@Override
	public boolean setDefaultConfiguration(String configName) {
		if (managedProject != null) {
			for (IConfiguration c : managedProject.getConfigurations()) {
				if (c.getName().equals(configName)) {
					return setDefaultConfiguration(c);
				}
			}
		}
		return false;
	}

	@Override
	public String getConfigurationName() {
		IConfiguration c = getDefaultConfiguration();
		return c != null ? c.getName() : ""; //$NON-NLS-1$
	}

	@Override
	public String[] getConfigurationNames() {
		List<String> names = new ArrayList<String>();
		if (managedProject != null) {
			for (IConfiguration c : managedProject.getConfigurations()) {
				names.add(c.getName());
			}
		}
		return names.toArray(new String[names.size()]);
	}

	@Override
	public String getBuildArtifactExtension() {
		IConfiguration c = getDefaultConfiguration();
		return c != null ? c.getArtifactExtension() : ""; //$NON-NLS-1$
	}

	@Override
	public String getOutputExtension(String resourceExtension) {
		IConfiguration c = getDefaultConfiguration();
		if (c != null) {
			for (ITool t : c.getFilteredTools()) {
				String out = t.getOutputExtension(resourceExtension);
				if (out != null) {
					return out;
				}
			}
		}
		return null;
	}

	@Override
	public ITool getToolFromInputExtension(String extension) {
		IConfiguration c = getDefaultConfiguration();
		if (c != null) {
			for (ITool t : c.getFilteredTools()) {
				if (t.buildsFileType(extension)) {
					return t;
				}
			}
		}
		return null;
	}

	@Override
	public String[] getLibsForConfiguration(String extension) {
		IConfiguration c = getDefaultConfiguration();
		return c != null ? c.getLibs(extension) : new String[0];
	}

	@Override
	public boolean isValid() {
		return valid;
	}

	@Override
	public void setValid(boolean isValid) {
		this.valid = isValid;
	}

	@Override
	public void setRebuildState(boolean rebuild) {
		if (managedProject != null) {
			for (IConfiguration c : managedProject.getConfigurations()) {
				c.setRebuildState(rebuild);
			}
		}
	}
}
