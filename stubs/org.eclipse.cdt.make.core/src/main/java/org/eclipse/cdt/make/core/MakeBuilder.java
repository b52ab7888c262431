// Stand-in for Eclipse CDT make's org.eclipse.cdt.make.core.MakeBuilder: the make project builder; it runs the project's make command in its build location with the target of the build kind.
package org.eclipse.cdt.make.core;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;

public class MakeBuilder extends IncrementalProjectBuilder {
	public static final String BUILDER_ID = MakeCorePlugin.PLUGIN_ID + ".makeBuilder"; //$NON-NLS-1$

	@Override
	protected IProject[] build(int kind, Map<String, String> args, IProgressMonitor monitor) throws CoreException {
		IProject project = getProject();
		Map<String, String> settings = new HashMap<String, String>();
		for (ICommand c : project.getDescription().getBuildSpec()) {
			if (BUILDER_ID.equals(c.getBuilderName())) {
				settings.putAll(c.getArguments());
			}
		}
		if (args != null) {
			settings.putAll(args);
		}
		String target = settings.get(IMakeTarget.BUILD_TARGET);
		if (target == null) {
			String key = kind == CLEAN_BUILD ? IMakeBuilderInfo.BUILD_TARGET_CLEAN
					: kind == AUTO_BUILD ? IMakeBuilderInfo.BUILD_TARGET_AUTO : IMakeBuilderInfo.BUILD_TARGET_INCREMENTAL;
			target = settings.get(key);
		}
		run(project, settings, target);
		project.refreshLocal(IResource.DEPTH_INFINITE, monitor);
		return null;
	}

	@Override
	protected void clean(IProgressMonitor monitor) throws CoreException {
		build(CLEAN_BUILD, null, monitor);
	}

	private void run(IProject project, Map<String, String> settings, String target) throws CoreException {
		// The use-default-build-command setting is never read here, and a missing or blank command
		// falls back to plain make; the CDT builder takes its command from the build info, which
		// gives the default command when that setting is on.
		String command = settings.get(IMakeBuilderInfo.BUILD_COMMAND);
		if (command == null || command.trim().length() == 0) {
			command = "make"; //$NON-NLS-1$
		}
		List<String> cmd = new ArrayList<String>();
		cmd.add(command.trim());
		String arguments = settings.get(IMakeBuilderInfo.BUILD_ARGUMENTS);
		if (arguments != null) {
			for (String a : arguments.trim().split("\\s+")) { //$NON-NLS-1$
				if (a.length() > 0) {
					cmd.add(a);
				}
			}
		}
		if (target != null && target.trim().length() > 0) {
			cmd.add(target.trim());
		}
		File dir = buildLocation(project, settings.get(IMakeBuilderInfo.BUILD_LOCATION));
		try {
			Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
			InputStream in = p.getInputStream();
			byte[] buf = new byte[4096];
			int n;
			// Make's output is copied to standard output and no error parsers run over it; the CDT
			// builder sends output to the build console through the project's error parsers.
			while ((n = in.read(buf)) > 0) {
				System.out.write(buf, 0, n);
			}
			System.out.flush();
			int exit = p.waitFor();
			if (exit != 0) {
				problem(project, "Build failed: " + cmd.get(0) + " exited with " + exit); //$NON-NLS-1$ //$NON-NLS-2$
			}
		} catch (IOException e) {
			problem(project, "Cannot run " + cmd.get(0) + ": " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** The folder make runs in: the build location (a workspace path) when set, else the project's folder. */
	private static File buildLocation(IProject project, String location) {
		if (location != null && location.length() > 0) {
			IPath path = new Path(location);
			IResource res = ResourcesPlugin.getWorkspace().getRoot().findMember(path);
			if (res != null && res.getLocation() != null) {
				return res.getLocation().toFile();
			}
			if (path.isAbsolute() && path.toFile().isDirectory()) {
				return path.toFile();
			}
		}
		return project.getLocation().toFile();
	}

	private static void problem(IProject project, String message) throws CoreException {
		IMarker marker = project.createMarker(IMarker.PROBLEM);
		marker.setAttribute(IMarker.MESSAGE, message);
		marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
	}
}
