// Stand-in for Eclipse CDT make's org.eclipse.cdt.make.internal.core.MakeTarget: a make target; building it runs the project's builder with the target in its arguments.
package org.eclipse.cdt.make.internal.core;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.cdt.make.core.IMakeTarget;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class MakeTarget extends BuildInfo implements IMakeTarget {
	private final String name;

	public MakeTarget(IProject project, String targetBuilderId, String name) {
		super(project, targetBuilderId, new HashMap<String, String>());
		this.name = name;
	}

	/**
	 * Empty here, so target attributes stay in memory; CDT's target stores each change through its
	 * manager.
	 */
	@Override
	protected void save() {
		// a target's settings live with the target
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getTargetBuilderID() {
		return getBuilderId();
	}

	@Override
	public IContainer getContainer() {
		return getProject();
	}

	@Override
	public void build(IProgressMonitor monitor) throws CoreException {
		Map<String, String> buildArgs = new HashMap<String, String>(args);
		buildArgs.put(BUILD_TARGET_INCREMENTAL, getBuildAttribute(BUILD_TARGET, name));
		buildArgs.put(BUILD_TARGET, getBuildAttribute(BUILD_TARGET, name));
		getProject().build(IncrementalProjectBuilder.FULL_BUILD, getBuilderId(), buildArgs, monitor);
	}
}
