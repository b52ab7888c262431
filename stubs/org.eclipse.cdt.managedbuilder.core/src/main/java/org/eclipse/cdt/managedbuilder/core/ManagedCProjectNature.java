// Stand-in for Eclipse CDT managed build's org.eclipse.cdt.managedbuilder.core.ManagedCProjectNature: the managed-build project nature, which puts the managed builder in a project's build spec.
package org.eclipse.cdt.managedbuilder.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class ManagedCProjectNature implements IProjectNature {
	public static final String MNG_NATURE_ID = ManagedBuilderCorePlugin.PLUGIN_ID + ".managedBuildNature"; //$NON-NLS-1$
	public static final String BUILDER_ID = ManagedBuilderCorePlugin.PLUGIN_ID + ".genmakebuilder"; //$NON-NLS-1$

	private IProject project;

	public static void addManagedNature(IProject project, IProgressMonitor monitor) throws CoreException {
		IProjectDescription description = project.getDescription();
		List<String> natures = new ArrayList<String>(Arrays.asList(description.getNatureIds()));
		if (!natures.contains(MNG_NATURE_ID)) {
			natures.add(MNG_NATURE_ID);
			description.setNatureIds(natures.toArray(new String[natures.size()]));
			project.setDescription(description, monitor);
		}
	}

	public static void addManagedBuilder(IProject project, IProgressMonitor monitor) throws CoreException {
		IProjectDescription description = project.getDescription();
		List<ICommand> commands = new ArrayList<ICommand>(Arrays.asList(description.getBuildSpec()));
		for (ICommand c : commands) {
			if (BUILDER_ID.equals(c.getBuilderName())) {
				return;
			}
		}
		ICommand command = description.newCommand();
		command.setBuilderName(BUILDER_ID);
		commands.add(command);
		description.setBuildSpec(commands.toArray(new ICommand[commands.size()]));
		project.setDescription(description, monitor);
	}

	@Override
	public void configure() throws CoreException {
		addManagedBuilder(project, null);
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
