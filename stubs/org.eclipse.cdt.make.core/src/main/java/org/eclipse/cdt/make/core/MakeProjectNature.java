// Stand-in for Eclipse CDT make's org.eclipse.cdt.make.core.MakeProjectNature: the make project nature, which puts the make builder in a project's build spec.
package org.eclipse.cdt.make.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class MakeProjectNature implements IProjectNature {
	public static final String NATURE_ID = MakeCorePlugin.PLUGIN_ID + ".makeNature"; //$NON-NLS-1$

	private IProject project;

	public static void addNature(IProject project, IProgressMonitor monitor) throws CoreException {
		IProjectDescription description = project.getDescription();
		List<String> natures = new ArrayList<String>(Arrays.asList(description.getNatureIds()));
		if (!natures.contains(NATURE_ID)) {
			natures.add(NATURE_ID);
			description.setNatureIds(natures.toArray(new String[natures.size()]));
		}
		addBuilder(description, MakeBuilder.BUILDER_ID);
		project.setDescription(description, monitor);
	}

	static void addBuilder(IProjectDescription description, String builderId) {
		List<ICommand> commands = new ArrayList<ICommand>(Arrays.asList(description.getBuildSpec()));
		for (ICommand c : commands) {
			if (builderId.equals(c.getBuilderName())) {
				return;
			}
		}
		ICommand command = description.newCommand();
		command.setBuilderName(builderId);
		commands.add(command);
		description.setBuildSpec(commands.toArray(new ICommand[commands.size()]));
	}

	@Override
	public void configure() throws CoreException {
		IProjectDescription description = project.getDescription();
		addBuilder(description, MakeBuilder.BUILDER_ID);
		project.setDescription(description, null);
	}

	/**
	 * This stub leaves the build spec as it is, whereas the CDT nature removes the make builder
	 * from it.
	 */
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
