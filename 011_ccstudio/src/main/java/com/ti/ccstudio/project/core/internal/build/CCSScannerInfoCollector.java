/*
 * Acts as a scanner-info collector that gathers nothing itself. It hands path discovery for one
 * project to the shared ProjectScannerInfoManager entry. The project must be set through
 * setProject or setInfoContext before updating or creating path info, because both use it as the
 * lookup key.
 */
package com.ti.ccstudio.project.core.internal.build;

import java.util.List;
import java.util.Map;

import org.eclipse.cdt.make.core.scannerconfig.IDiscoveredPathManager;
import org.eclipse.cdt.make.core.scannerconfig.IScannerInfoCollector3;
import org.eclipse.cdt.make.core.scannerconfig.InfoContext;
import org.eclipse.cdt.make.core.scannerconfig.ScannerInfoTypes;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A {@link IScannerInfoCollector3} that collects nothing itself and delegates
 * the path info to the {@link ProjectScannerInfoManager}.
 */
public class CCSScannerInfoCollector implements IScannerInfoCollector3 {
	private IProject project;

	public void setProject(IProject project) {
		this.project = project;
	}

	@Override
	public void setInfoContext(InfoContext context) {
		// A later context replaces any project given through setProject.
		this.project = context.getProject();
	}

	@Override
	public void updateScannerConfiguration(IProgressMonitor monitor) throws CoreException {
		// Per-resource contributions are ignored, so updating means refreshing the manager's own
		// per-project info.
		ProjectScannerInfoManager.INSTANCE.getProjectScannerInfo(project).update();
	}

	@Override
	public IDiscoveredPathManager.IDiscoveredPathInfo createPathInfoObject() {
		return ProjectScannerInfoManager.INSTANCE.getProjectScannerInfo(project);
	}

	@Override
	public void contributeToScannerConfig(Object resource, Map scannerInfo) {
	}

	@Override
	public List<?> getCollectedScannerInfo(Object resource, ScannerInfoTypes type) {
		// Returns null rather than an empty list for every resource and type.
		return null;
	}

}
