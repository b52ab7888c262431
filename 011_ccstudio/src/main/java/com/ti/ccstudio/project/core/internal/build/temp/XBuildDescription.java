/*
 * Changes which resource paths the CDT build description treats as generated. Dot-prefixed names
 * and this project's resources that are excluded from build in the current configuration count as
 * generated, and all other paths use the base rule.
 */
package com.ti.ccstudio.project.core.internal.build.temp;

import com.ti.common.project.core.util.CTIProjectCoreUtils;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.internal.buildmodel.BuildDescription;
import org.eclipse.cdt.managedbuilder.internal.buildmodel.IConfigurationBuildState;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

public class XBuildDescription extends BuildDescription {

	@Override
	public void init(IConfiguration cfg, IConfigurationBuildState buildState, IResourceDelta delta, int kind)
			throws CoreException {
		// Adds nothing to the base initialization and only delegates.
		super.init(cfg, buildState, delta, kind);
	}

	@Override
	protected boolean isGenerated(IPath resPath) {
		// The emptiness check comes first because an empty path has no last segment. Any name
		// starting with a dot, such as ".project", counts as generated.
		if (!resPath.isEmpty() && resPath.lastSegment().startsWith(".")) { //$NON-NLS-1$
			return true;
		}

		IResource res = ResourcesPlugin.getWorkspace().getRoot().findMember(resPath);

		// Only resources that exist in the workspace, belong to this build's project and are
		// excluded from build in the current configuration qualify here.
		if (res != null && res.getProject() == getProject() && CTIProjectCoreUtils.isExcludedFromBuild(res, getConfiguration())) {
			return true;
		}

		return super.isGenerated(resPath);
	}

}
