// Stand-in for Eclipse CDT make's org.eclipse.cdt.make.core.MakeCorePlugin: the make plug-in: its ids, the builders' settings of a project and the make-target manager.
package org.eclipse.cdt.make.core;

import org.eclipse.cdt.make.internal.core.BuildInfo;
import org.eclipse.cdt.make.internal.core.MakeTargetManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * A plain singleton in this stub; CDT's class is the bundle's activator.
 */
public class MakeCorePlugin {
	public static final String PLUGIN_ID = "org.eclipse.cdt.make.core"; //$NON-NLS-1$
	/** The CDT project kind of make projects. */
	public static final String MAKE_PROJECT_ID = PLUGIN_ID + ".make"; //$NON-NLS-1$

	private static final MakeCorePlugin plugin = new MakeCorePlugin();
	private final MakeTargetManager targetManager = new MakeTargetManager();

	public static MakeCorePlugin getDefault() {
		return plugin;
	}

	public IMakeTargetManager getTargetManager() {
		return targetManager;
	}

	/** The settings of the project's builder with the given id, kept in the project's build spec. */
	public static IMakeBuilderInfo createBuildInfo(IProject project, String builderId) throws CoreException {
		return BuildInfo.forProject(project, builderId);
	}
}
