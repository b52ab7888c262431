package com.ti.ccstudio.project.core.internal.variables;

import com.ti.ccstudio.project.core.util.ProjectCoreUtils;
import com.ti.common.project.core.internal.events.ProjectStateMonitor;

import org.eclipse.core.internal.resources.Workspace;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.variableresolvers.PathVariableResolver;

/**
 * The Class BaseCCSPathVariableResolver.
 */
public abstract class BaseCCSPathVariableResolver extends PathVariableResolver {
	/** The Constant VAR__CCS_INSTALL_ROOT. */
	public static final String VAR__CCS_INSTALL_ROOT = "CCS_INSTALL_ROOT";

	/** The Constant VAR__CCS_BASE_ROOT. */
	public static final String VAR__CCS_BASE_ROOT = "CCS_BASE_ROOT";

	/** The Constant VAR__CG_TOOL_ROOT. */
	public static final String VAR__CG_TOOL_ROOT = "CG_TOOL_ROOT";

	/** The Constant VAR__EXTERNAL_BUILD_ARTIFACT. */
	public static final String VAR__EXTERNAL_BUILD_ARTIFACT = "EXTERNAL_BUILD_ARTIFACT";

	/** The Constant STR_EMPTY. */
	protected static final String STR_EMPTY = "";

	/**
	 * Instantiates a new base CCS path variable resolver.
	 */
	public BaseCCSPathVariableResolver() {
		super();
	}

	@Override
	public final String getValue(String variable, IResource resource) {
		// Until the workspace is open no value is computed; every variable resolves to the empty
		// string.
		if (!((Workspace) ResourcesPlugin.getWorkspace()).isOpen()) {
			return STR_EMPTY;
		}
		IProject project = resource.getProject();
		// Only CCS projects whose state monitor reports them loaded get a value, so subclasses can
		// assume a loaded CCS project.
		if (!ProjectCoreUtils.isCCSProject(project)
				|| !ProjectStateMonitor.INSTANCE.isLoaded(project)) {
			return STR_EMPTY;
		}
		// Final template method: subclasses supply only the lookup, never the workspace and
		// project guards above.
		return doGetValue(variable, resource);
	}

	/**
	 * Do get value.
	 *
	 * @param variable
	 *            the variable
	 * @param resource
	 *            the resource
	 * @return the string
	 */
	protected abstract String doGetValue(String variable, IResource resource);

}
