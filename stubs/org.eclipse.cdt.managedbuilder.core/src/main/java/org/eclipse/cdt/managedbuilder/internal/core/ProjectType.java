// Stand-in for Eclipse CDT managed build's org.eclipse.cdt.managedbuilder.internal.core.ProjectType: a kind of project read from a build definition, with its configurations.
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.IBuildObject;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedConfigElement;
import org.eclipse.cdt.managedbuilder.core.IProjectType;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;

public class ProjectType extends BuildObject implements IProjectType {
	private IProjectType superClass;
	private String superClassId;
	private boolean isAbstract;
	private final List<Configuration> configurations = new ArrayList<Configuration>();
	private boolean resolved;

	/**
	 * Only the id, name, superClass and isAbstract attributes and the configuration children are
	 * read in this stub; CDT's ProjectType also reads attributes such as buildArtefactType, isTest
	 * and its supplier classes.
	 */
	public ProjectType(IManagedConfigElement element, String managedBuildRevision) {
		this.isExtensionElement = true;
		this.id = element.getAttribute("id"); //$NON-NLS-1$
		this.name = element.getAttribute("name"); //$NON-NLS-1$
		this.superClassId = element.getAttribute("superClass"); //$NON-NLS-1$
		this.isAbstract = Boolean.parseBoolean(element.getAttribute("isAbstract")); //$NON-NLS-1$
		for (IManagedConfigElement child : element.getChildren("configuration")) { //$NON-NLS-1$
			configurations.add(new Configuration(this, child, managedBuildRevision));
		}
		ManagedBuildManager.addExtensionProjectType(this);
	}

	public void resolveReferences() {
		if (resolved) {
			return;
		}
		resolved = true;
		if (superClass == null && superClassId != null) {
			superClass = ManagedBuildManager.getExtensionProjectType(superClassId);
		}
		for (Configuration c : configurations) {
			c.resolveReferences();
		}
	}

	@Override
	protected IBuildObject getSuperObject() {
		return superClass;
	}

	@Override
	public IProjectType getSuperClass() {
		return superClass;
	}

	@Override
	public boolean isAbstract() {
		return isAbstract;
	}

	@Override
	public IConfiguration[] getConfigurations() {
		List<IConfiguration> all = new ArrayList<IConfiguration>(configurations);
		if (all.isEmpty() && superClass != null) {
			return superClass.getConfigurations();
		}
		return all.toArray(new IConfiguration[all.size()]);
	}

	@Override
	public IConfiguration getConfiguration(String cfgId) {
		for (IConfiguration c : getConfigurations()) {
			if (c.getId().equals(cfgId)) {
				return c;
			}
		}
		return null;
	}
}
