// Stand-in for Eclipse CDT make's org.eclipse.cdt.make.core.scannerconfig.ScannerConfigNature: the scanner-configuration nature of a project.
package org.eclipse.cdt.make.core.scannerconfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.cdt.make.core.MakeCorePlugin;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;

public class ScannerConfigNature implements IProjectNature {
	public static final String NATURE_ID = MakeCorePlugin.PLUGIN_ID + ".ScannerConfigNature"; //$NON-NLS-1$

	private IProject project;

	public static void addScannerConfigNature(IProject project) throws CoreException {
		IProjectDescription description = project.getDescription();
		List<String> natures = new ArrayList<String>(Arrays.asList(description.getNatureIds()));
		if (!natures.contains(NATURE_ID)) {
			natures.add(NATURE_ID);
			description.setNatureIds(natures.toArray(new String[natures.size()]));
			project.setDescription(description, null);
		}
	}

	/**
	 * Both methods are empty in this stub, whereas the CDT nature adds the scanner-config builder
	 * to the build spec on configure and removes it on deconfigure.
	 */
	@Override
	public void configure() throws CoreException {
	}

	@Override
	public void deconfigure() throws CoreException {
	}

	@Override
	public IProject getProject() {
		return project;
	}

	@Override
	public void setProject(IProject project) {
		this.project = project;
	}
}
