// Stand-in for Eclipse CDT make's org.eclipse.cdt.make.core.scannerconfig.IScannerInfoCollector3: collects the include paths and symbols of a project's build.
package org.eclipse.cdt.make.core.scannerconfig;

import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IScannerInfoCollector3 {
	void setInfoContext(InfoContext context);

	void contributeToScannerConfig(Object resource, @SuppressWarnings("rawtypes") Map scannerInfo);

	List<?> getCollectedScannerInfo(Object resource, ScannerInfoTypes type);

	void updateScannerConfiguration(IProgressMonitor monitor) throws CoreException;

	IDiscoveredPathManager.IDiscoveredPathInfo createPathInfoObject();
}
