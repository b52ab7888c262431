// Part of the stand-in for Eclipse CDT make (org.eclipse.cdt.make.core.IMakeTargetManager): makes make targets for the builders in a project's build spec that build them.
package org.eclipse.cdt.make.internal.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.cdt.make.core.IMakeTarget;
import org.eclipse.cdt.make.core.IMakeTargetManager;
import org.eclipse.cdt.make.core.MakeBuilder;
import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public class MakeTargetManager implements IMakeTargetManager {
	@Override
	public IMakeTarget createTarget(IProject project, String targetName, String targetBuilderId) throws CoreException {
		return new MakeTarget(project, targetBuilderId, targetName);
	}

	/** The builders that build make targets: the make builder and the managed builder. */
	private static final List<String> TARGET_BUILDERS = Arrays.asList(MakeBuilder.BUILDER_ID,
			"org.eclipse.cdt.managedbuilder.core.genmakebuilder"); //$NON-NLS-1$

	@Override
	public String[] getTargetBuilders(IProject project) {
		List<String> ids = new ArrayList<String>();
		try {
			for (ICommand c : project.getDescription().getBuildSpec()) {
				if (TARGET_BUILDERS.contains(c.getBuilderName())) {
					ids.add(c.getBuilderName());
				}
			}
		} catch (CoreException e) {
			// a closed or missing project has no builders
		}
		return ids.toArray(new String[ids.size()]);
	}
}
