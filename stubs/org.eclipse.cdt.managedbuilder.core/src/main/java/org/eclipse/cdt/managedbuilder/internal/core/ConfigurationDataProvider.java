// Part of the stand-in for Eclipse CDT managed build (org.eclipse.cdt.managedbuilder.core): the provider of the CDT settings data of managed-build configurations; each CDT configuration description stands for the managed-build configuration with its id.
package org.eclipse.cdt.managedbuilder.internal.core;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.extension.CConfigurationData;
import org.eclipse.cdt.core.settings.model.extension.CConfigurationDataProvider;
import org.eclipse.cdt.core.settings.model.extension.impl.CDataFactory;
import org.eclipse.cdt.core.settings.model.extension.impl.CDefaultConfigurationData;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class ConfigurationDataProvider extends CConfigurationDataProvider {
	public static final String ID = "org.eclipse.cdt.managedbuilder.core.configurationDataProvider"; //$NON-NLS-1$

	/** New settings data for the configuration, with its source entries. */
	public static CConfigurationData createData(IConfiguration cfg) throws CoreException {
		CConfigurationData data = CDataFactory.getDefault().createConfigurationdata(cfg.getId(), cfg.getName(), null, false);
		if (data instanceof CDefaultConfigurationData) {
			((CDefaultConfigurationData) data).initEmptyData();
			((CDefaultConfigurationData) data).setSourceEntries(cfg.getSourceEntries());
		}
		return data;
	}

	/**
	 * Gives empty settings data with no source entries in this stub, unlike CDT, which loads the
	 * configuration's stored managed-build settings.
	 */
	@Override
	public CConfigurationData loadConfiguration(ICConfigurationDescription des, IProgressMonitor monitor)
			throws CoreException {
		CConfigurationData data = CDataFactory.getDefault().createConfigurationdata(des.getId(), des.getName(), null, false);
		if (data instanceof CDefaultConfigurationData) {
			((CDefaultConfigurationData) data).initEmptyData();
		}
		return data;
	}

	@Override
	public CConfigurationData createConfiguration(ICConfigurationDescription des, ICConfigurationDescription baseDescription,
			CConfigurationData baseData, boolean clone, IProgressMonitor monitor) throws CoreException {
		return CDataFactory.getDefault().createConfigurationdata(des.getId(), des.getName(), baseData, clone);
	}

	@Override
	public void removeConfiguration(ICConfigurationDescription des, CConfigurationData data, IProgressMonitor monitor) {
		// the managed-build configuration is removed through its managed project
	}
}
