// Stand-in for Eclipse CDT managed build UI's org.eclipse.cdt.managedbuilder.ui.properties.AbstractCBuildPropertyTab: a build properties tab, which finds the managed-build configuration of the description it shows.
package org.eclipse.cdt.managedbuilder.ui.properties;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;

public abstract class AbstractCBuildPropertyTab extends BuildPropertyTab {
	protected IConfiguration getCfg() {
		return getResDesc() != null ? getCfg(getResDesc().getConfiguration()) : null;
	}

	public static IConfiguration getCfg(ICConfigurationDescription cfgd) {
		return ManagedBuildManager.getConfigurationForDescription(cfgd);
	}
}
