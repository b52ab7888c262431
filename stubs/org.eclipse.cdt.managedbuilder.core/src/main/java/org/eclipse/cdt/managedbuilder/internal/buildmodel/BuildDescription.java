// Stand-in for Eclipse CDT managed build's org.eclipse.cdt.managedbuilder.internal.buildmodel.BuildDescription: what one build of a configuration covers, and which paths are build output.
package org.eclipse.cdt.managedbuilder.internal.buildmodel;

import org.eclipse.cdt.managedbuilder.buildmodel.IBuildDescription;
import org.eclipse.cdt.managedbuilder.core.IBuilder;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.macros.BuildMacroException;
import org.eclipse.cdt.managedbuilder.macros.IBuildMacroProvider;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Stores what init is given and finds the build output folder from the builder's resolved build
 * path, or a folder named after the configuration; unlike CDT's BuildDescription, init here builds
 * no build steps or resource graph.
 */
public class BuildDescription implements IBuildDescription {
	private IConfiguration configuration;
	private IProject project;
	private IConfigurationBuildState buildState;
	private IResourceDelta delta;
	private int kind;

	public BuildDescription() {
	}

	public void init(IConfiguration cfg, IConfigurationBuildState buildState, IResourceDelta delta, int kind)
			throws CoreException {
		this.configuration = cfg;
		this.project = cfg.getOwner() != null ? cfg.getOwner().getProject() : null;
		this.buildState = buildState;
		this.delta = delta;
		this.kind = kind;
	}

	@Override
	public IConfiguration getConfiguration() {
		return configuration;
	}

	@Override
	public IProject getProject() {
		return project;
	}

	public IConfigurationBuildState getBuildState() {
		return buildState;
	}

	public IResourceDelta getDelta() {
		return delta;
	}

	public int getKind() {
		return kind;
	}

	/** The workspace path of the configuration's build output folder. */
	protected IPath getTopBuildDirectory() {
		String buildPath = null;
		IBuilder builder = configuration.getBuilder();
		if (builder != null && builder.getBuildPath().length() > 0) {
			try {
				buildPath = ManagedBuildManager.getBuildMacroProvider().resolveValue(builder.getBuildPath(), "", " ", //$NON-NLS-1$ //$NON-NLS-2$
						IBuildMacroProvider.CONTEXT_CONFIGURATION, configuration);
			} catch (BuildMacroException e) {
				buildPath = null;
			}
		}
		if (buildPath != null && buildPath.length() > 0 && project.getLocation() != null
				&& project.getLocation().isPrefixOf(new Path(buildPath))) {
			return project.getFullPath().append(new Path(buildPath).removeFirstSegments(project.getLocation().segmentCount()));
		}
		return project.getFullPath().append(configuration.getName());
	}

	/** Whether the workspace path lies in the build output. */
	protected boolean isGenerated(IPath resPath) {
		return project != null && getTopBuildDirectory().isPrefixOf(resPath);
	}
}
