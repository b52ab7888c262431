// Part of the stand-in for Eclipse CDT make (org.eclipse.cdt.make.core): a builder's settings kept as the arguments of its command in the project's build spec.
package org.eclipse.cdt.make.internal.core;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.cdt.make.core.IMakeBuilderInfo;
import org.eclipse.cdt.make.core.MakeCorePlugin;
import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class BuildInfo implements IMakeBuilderInfo {
	static final String USE_DEFAULT_BUILD_CMD = MakeCorePlugin.PLUGIN_ID + ".useDefaultBuildCmd"; //$NON-NLS-1$
	static final String ERROR_PARSERS = MakeCorePlugin.PLUGIN_ID + ".errorOutputParser"; //$NON-NLS-1$

	private final IProject project;
	private final String builderId;
	protected final Map<String, String> args;

	protected BuildInfo(IProject project, String builderId, Map<String, String> args) {
		this.project = project;
		this.builderId = builderId;
		this.args = args;
	}

	public static BuildInfo forProject(IProject project, String builderId) throws CoreException {
		ICommand command = findCommand(project.getDescription(), builderId);
		if (command == null) {
			throw new CoreException(new Status(IStatus.ERROR, MakeCorePlugin.PLUGIN_ID,
					"Project " + project.getName() + " has no builder " + builderId)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return new BuildInfo(project, builderId, new HashMap<String, String>(command.getArguments()));
	}

	static ICommand findCommand(IProjectDescription description, String builderId) {
		for (ICommand c : description.getBuildSpec()) {
			if (builderId.equals(c.getBuilderName())) {
				return c;
			}
		}
		return null;
	}

	public IProject getProject() {
		return project;
	}

	public String getBuilderId() {
		return builderId;
	}

	/** Writes the settings back into the builder's command. */
	protected void save() throws CoreException {
		IProjectDescription description = project.getDescription();
		ICommand[] spec = description.getBuildSpec();
		for (ICommand c : spec) {
			if (builderId.equals(c.getBuilderName())) {
				c.setArguments(new HashMap<String, String>(args));
			}
		}
		description.setBuildSpec(spec);
		project.setDescription(description, null);
	}

	@Override
	public void setBuildAttribute(String name, String value) throws CoreException {
		args.put(name, value);
		save();
	}

	@Override
	public String getBuildAttribute(String name, String defaultValue) {
		String v = args.get(name);
		return v != null ? v : defaultValue;
	}

	@Override
	public void setUseDefaultBuildCmd(boolean on) throws CoreException {
		setBuildAttribute(USE_DEFAULT_BUILD_CMD, String.valueOf(on));
	}

	@Override
	public boolean isDefaultBuildCmd() {
		return Boolean.parseBoolean(getBuildAttribute(USE_DEFAULT_BUILD_CMD, "true")); //$NON-NLS-1$
	}

	@Override
	public String[] getErrorParsers() {
		String v = args.get(ERROR_PARSERS);
		if (v == null || v.length() == 0) {
			return new String[0];
		}
		return v.split(";"); //$NON-NLS-1$
	}

	@Override
	public void setErrorParsers(String[] parsers) throws CoreException {
		StringBuilder sb = new StringBuilder();
		for (String p : parsers) {
			if (sb.length() > 0) {
				sb.append(';');
			}
			sb.append(p);
		}
		setBuildAttribute(ERROR_PARSERS, sb.toString());
	}
}
