// Stands in for the Eclipse CDT managed build class of the same name (org.eclipse.cdt.managedbuilder.core.ExternalBuildRunner), of which this package holds a private fork.
package com.ti.ccstudio.project.core.internal.build.temp;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.eclipse.cdt.core.IMarkerGenerator;
import org.eclipse.cdt.core.resources.IConsole;
import org.eclipse.cdt.managedbuilder.core.IBuilder;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.macros.IBuildMacroProvider;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;

/**
 * Runs the builder's make command in the configuration's build directory and shows its output on
 * the build console.
 */
public class ExternalBuildRunner {

	/**
	 * Runs a build of the given kind.
	 *
	 * @return true when the build ran and make exited with 0
	 */
	public boolean invokeBuild(int kind, IProject project, IConfiguration configuration, IBuilder builder,
			IConsole console, IMarkerGenerator markerGenerator, IncrementalProjectBuilder projectBuilder,
			IProgressMonitor monitor) throws CoreException {
		// Passes every argument through unchanged, so subclasses change the build by overriding
		// invokeExternalBuild.
		return invokeExternalBuild(kind, project, configuration, builder, console, markerGenerator, projectBuilder,
				monitor);
	}

	protected boolean invokeExternalBuild(int buildType, IProject project, IConfiguration configuration,
			IBuilder builder, IConsole console, IMarkerGenerator markerGenerator,
			IncrementalProjectBuilder projectBuilder, IProgressMonitor monitor) throws CoreException {
		// Resolves the directory, builds the make command line, starts make there with a reader
		// thread per output stream, then polls until make exits or the build is canceled.
		File workingDir = getBuildDirectory(project, configuration, builder).toFile();
		// An existing directory is reused as is; a missing one is created with its parents, and
		// the build stops with an error only if that fails.
		if (!workingDir.isDirectory() && !workingDir.mkdirs()) {
			throw new CoreException(new Status(IStatus.ERROR, "com.ti.ccstudio.project.core", //$NON-NLS-1$
					"Cannot create the build directory " + workingDir)); //$NON-NLS-1$
		}

		List<String> command = new ArrayList<String>();
		String makeCommand = builder.getCommand();
		// A null or blank builder command falls back to "make".
		command.add(makeCommand != null && makeCommand.trim().length() > 0 ? makeCommand.trim() : "make"); //$NON-NLS-1$
		String arguments = builder.getArguments();
		if (arguments != null) {
			// Arguments are split on runs of whitespace; for example " -j4  -k" becomes "-j4" and
			// "-k", and a blank string gives one empty token, which the length check drops.
			for (String arg : arguments.trim().split("\\s+")) { //$NON-NLS-1$
				if (arg.length() > 0) {
					command.add(arg);
				}
			}
		}
		// The last word names the make target, so a clean build runs, for example, "make -j4
		// clean" and every other kind runs "make -j4 all".
		command.add(buildType == IncrementalProjectBuilder.CLEAN_BUILD ? "clean" : "all"); //$NON-NLS-1$ //$NON-NLS-2$

		// Without a console both streams are null, but the readers still drain make's output.
		OutputStream out = console != null ? console.getOutputStream() : null;
		OutputStream err = console != null ? console.getErrorStream() : null;
		try {
			Process process = new ProcessBuilder(command).directory(workingDir).start();
			// Each stream is read on its own thread so that neither pipe fills up and stalls make
			// while this thread waits.
			Thread outCopier = copy(process.getInputStream(), out);
			Thread errCopier = copy(process.getErrorStream(), err);
			// Polling in 100 ms steps lets a cancel on the monitor stop make within about that
			// delay.
			while (true) {
				try {
					if (monitor != null && monitor.isCanceled()) {
						process.destroy();
						return false;
					}
					if (!process.waitFor(100, TimeUnit.MILLISECONDS)) {
						continue;
					}
					int exit = process.exitValue();
					// Joining the readers makes sure all of make's output reaches the console
					// before the result is returned.
					outCopier.join();
					errCopier.join();
					// A non-zero exit puts an error marker on the project, with -1 as its line,
					// naming the command and its exit code.
					if (exit != 0 && markerGenerator != null) {
						markerGenerator.addMarker(project, -1, "Build failed: " + String.join(" ", command) //$NON-NLS-1$ //$NON-NLS-2$
								+ " exited with " + exit, IMarkerGenerator.SEVERITY_ERROR_BUILD, null); //$NON-NLS-1$
					}
					// Refreshing the whole project lets the workspace see the files that make
					// wrote.
					project.refreshLocal(IResource.DEPTH_INFINITE, null);
					return exit == 0;
				} catch (InterruptedException x) {
					// An interrupt without a cancel just goes back to waiting.
					if (monitor != null && monitor.isCanceled()) {
						process.destroy();
						return false;
					}
				}
			}
		} catch (IOException x) {
			// Fails when make cannot be started, for example when the command is not found, naming
			// the command in the error.
			throw new CoreException(new Status(IStatus.ERROR, "com.ti.ccstudio.project.core", //$NON-NLS-1$
					"Cannot run " + command.get(0), x)); //$NON-NLS-1$
		}
	}

	/**
	 * @return the build directory: the builder's build path with its macros resolved, or the
	 *         configuration's folder in the project
	 */
	protected IPath getBuildDirectory(IProject project, IConfiguration configuration, IBuilder builder) {
		String buildPath = builder.getBuildPath();
		if (buildPath != null && buildPath.length() > 0) {
			try {
				// Macros are resolved in the configuration's context, with unknown macros becoming
				// empty text and list values joined by spaces.
				buildPath = ManagedBuildManager.getBuildMacroProvider().resolveValue(buildPath, "", " ", //$NON-NLS-1$ //$NON-NLS-2$
						IBuildMacroProvider.CONTEXT_CONFIGURATION, configuration);
				IPath path = Path.fromOSString(buildPath);
				// A relative result is taken from the project's location, so "Debug" gives the
				// Debug folder in the project.
				return path.isAbsolute() ? path : project.getLocation().append(path);
			} catch (Exception x) {
				// fall back on the configuration's folder
			}
		}
		// Used when no build path is set or resolving it fails.
		return project.getLocation().append(configuration.getName());
	}

	/**
	 * Starts a thread that copies the stream until it ends and returns that thread so the caller
	 * can join it.
	 */
	private static Thread copy(final InputStream in, final OutputStream out) {
		Thread t = new Thread("build output") { //$NON-NLS-1$
			@Override
			public void run() {
				byte[] buffer = new byte[8192];
				try {
					for (int n; (n = in.read(buffer)) != -1;) {
						if (out != null) {
							out.write(buffer, 0, n);
							// Flushing each chunk shows make's output on the console as it
							// arrives.
							out.flush();
						}
					}
				} catch (IOException x) {
					// the process ended
				}
			}
		};
		t.start();
		return t;
	}
}
