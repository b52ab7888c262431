/*
 * Builds projects through the Eclipse workspace builder, either an explicit set carried by a
 * command or every project in the workspace. Both public paths, and run for service calls, end in
 * internalBuildProjects. That method maps the requested build type, refreshes and checks each
 * project, optionally activates a named configuration, and gathers the active build configurations
 * for one workspace build call. A project that fails a check is reported to the callback and
 * skipped, so the rest still build. The public build methods are synchronized on the single
 * instance, so two builds started through them never overlap.
 */
package com.ti.ccstudio.project.core.services;

import com.ti.ccstudio.project.core.internal.ProjectCoreMessages;
import com.ti.ccstudio.project.core.util.ProjectCoreUtils;
import com.ti.common.project.core.internal.events.ProjectStateMonitor;
import com.ti.common.project.core.internal.services.AProjectService;
import com.ti.common.project.core.internal.services.IServiceCommand;
import com.ti.common.project.core.services.IServiceCallback;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.internal.core.settings.model.CProjectDescriptionManager;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.core.resources.IBuildConfiguration;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.osgi.util.NLS;

public final class ProjectBuilder extends AProjectService {

	public static enum BuildType {
		FULL,
		INCREMENTAL,
		CLEAN,
	}

	public static class WorkspaceBuildCommand extends AServiceCommand {
		/**
		 * Null keeps each project's current active configuration; otherwise the name must exactly
		 * match a configuration in every project to be built.
		 */
		public String configurationName;

		/**
		 * Null gives an incremental build, the same as INCREMENTAL, because internalBuildProjects
		 * only overrides its default for FULL and CLEAN.
		 */
		public BuildType buildType;
	}

	public static class ProjectBuildCommand extends WorkspaceBuildCommand {
		/**
		 * Projects to build, visited in the set's iteration order; the set is stored as passed.
		 */
		public final Set<IProject> projects;

		public ProjectBuildCommand(Set<IProject> projects) {
			Assert.isNotNull(projects);
			this.projects = projects;
		}

		public ProjectBuildCommand(IProject project) {
			Assert.isNotNull(project);
			this.projects = new LinkedHashSet<IProject>(Arrays.asList(project));
		}
	}

	/**
	 * The only instance, since the constructor is private; the synchronized build methods lock on
	 * it.
	 */
	public static final ProjectBuilder INSTANCE = new ProjectBuilder();

	private ProjectBuilder() {
	}

	@Override
	public Object run(IServiceCommand cmd, IServiceCallback callback,
			IProgressMonitor monitor) throws CoreException {
		// Only project commands are accepted; a plain WorkspaceBuildCommand fails this assertion,
		// so workspace builds must go through buildWorkspace.
		Assert.isTrue(cmd instanceof ProjectBuildCommand);

		buildProjects((ProjectBuildCommand) cmd, callback, monitor);

		return null;
	}

	public synchronized void buildWorkspace(WorkspaceBuildCommand cmd,
			IServiceCallback callback) throws CoreException {
		buildWorkspace(cmd, callback, null);
	}

	public synchronized void buildWorkspace(WorkspaceBuildCommand cmd,
			IServiceCallback callback, IProgressMonitor monitor)
			throws CoreException {

		Set<IProject> allProjects = new LinkedHashSet<IProject>();
		final IWorkspace workspace = ResourcesPlugin.getWorkspace();
		final IWorkspaceRoot workspaceRoot = workspace.getRoot();
		// computeProjectOrder puts referenced projects before the projects that reference them,
		// and the LinkedHashSet keeps that order for the build loop.
		final IWorkspace.ProjectOrder po = workspace.computeProjectOrder(workspaceRoot
				.getProjects());
		allProjects.addAll(Arrays.asList(po.projects));

		internalBuildProjects(allProjects, cmd, callback, monitor);
	}

	public synchronized void buildProjects(ProjectBuildCommand cmd,
			IServiceCallback callback) throws CoreException {
		buildProjects(cmd, callback, null);
	}

	public synchronized void buildProjects(ProjectBuildCommand cmd,
			IServiceCallback callback, IProgressMonitor monitor)
			throws CoreException {

		internalBuildProjects(cmd.projects, cmd, callback, monitor);
	}

	private void internalBuildProjects(Set<IProject> projects,
			WorkspaceBuildCommand cmd, IServiceCallback callback,
			IProgressMonitor monitor) throws CoreException {
		// Null callback and monitor are replaced here so the loop and the build call can use them
		// without further checks.
		if (callback == null) {
			callback = NULL_CALLBACK;
		}
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}

		/*Determine build type*/
		int buildType = IncrementalProjectBuilder.INCREMENTAL_BUILD;
		if (cmd.buildType == BuildType.FULL) {
			buildType = IncrementalProjectBuilder.FULL_BUILD;
		} else if (cmd.buildType == BuildType.CLEAN) {
			buildType = IncrementalProjectBuilder.CLEAN_BUILD;
		}

		/* Check that all projects are valid */
		List<IBuildConfiguration> configurations = new LinkedList<IBuildConfiguration>();
		for (IProject project : projects) {

			// Refreshes the whole project tree from disk before its build info is read, so files
			// changed outside the workspace are seen.
			project.refreshLocal(IResource.DEPTH_INFINITE, null);

			// Projects without managed build info are reported with the bad-project message and
			// left out of the build.
			IManagedBuildInfo bi = ProjectCoreUtils.getBuildInfo(project);
			if (bi == null) {
				callback.handleError(NLS.bind(
						ProjectCoreMessages.projectBuilder_msg_badProject,
						project.getName()), 0);
				continue;
			}
			// Waits up to 5 * 60 * 1000 = 300000 ms, five minutes, for the project's state to
			// load; on timeout the project is skipped with the same message.
			if (!ProjectStateMonitor.INSTANCE.ensureIsLoaded(project, 5 * 60
					* 1000L)) {
				callback.handleError(NLS.bind(
						ProjectCoreMessages.projectBuilder_msg_badProject,
						project.getName()), 0);
				continue;
			}

			if (cmd.configurationName != null) {
				boolean found = false;
				ICProjectDescription pd = CoreModel.getDefault()
						.getProjectDescription(project);
				// The first configuration whose name equals the requested one, case-sensitively,
				// is made active in this description.
				for (ICConfigurationDescription cd : pd.getConfigurations()) {
					if (cd.getName().equals(cmd.configurationName)) {
						cd.setActive();
						found = true;
						break;
					}
				}
				// A project lacking the named configuration is reported and skipped, while the
				// other projects still build.
				if (!found) {
					callback.handleError(
							NLS.bind(
									ProjectCoreMessages.projectBuilder_msg_noBuildConfig,
									cmd.configurationName, project.getName()),
							0);
					continue;
				}
				// Saves the description so the activation takes effect; a failure is ignored and
				// the project is still built with whatever configuration is then active.
				try {
					CProjectDescriptionManager.getInstance()
							.setProjectDescription(project, pd, 2, null);
				} catch (CoreException x) {
					/* Silent. */
				}
			}

			// Read after the description is saved, so it reflects any configuration switched
			// above.
			configurations.add(project.getActiveBuildConfig());

			// For FULL builds the active managed configuration is also flagged for rebuild.
			if (cmd.buildType == BuildType.FULL) {
				/* this will rebuild everything */
				IConfiguration activ = ProjectCoreUtils
						.getActiveBuildConfiguration(project);
				activ.setRebuildState(true);
			}
		}

		// If every project was skipped, no build is started.
		if (!configurations.isEmpty()) {
			// All collected configurations build in one call; false means referenced projects are
			// not built as well.
			ResourcesPlugin.getWorkspace().build(
					configurations.toArray(new IBuildConfiguration[0]),
					buildType, false, monitor);
		}
	}
}
