// Part of the stand-in for Eclipse CDT managed build (org.eclipse.cdt.managedbuilder.core): the managed-build project builder. It has the default configuration's build-file generator write the makefiles and its build runner run make; without a runner it runs the builder's command in the build directory itself.
package org.eclipse.cdt.managedbuilder.internal.core;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.IMarkerGenerator;
import org.eclipse.cdt.core.ProblemMarkerInfo;
import org.eclipse.cdt.core.model.ICModelMarker;
import org.eclipse.cdt.core.resources.IConsole;
import org.eclipse.cdt.managedbuilder.core.IBuilder;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.core.ManagedBuilderCorePlugin;
import org.eclipse.cdt.managedbuilder.envvar.IBuildEnvironmentVariable;
import org.eclipse.cdt.managedbuilder.macros.BuildMacroException;
import org.eclipse.cdt.managedbuilder.macros.IBuildMacroProvider;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;

public class CommonBuilder extends IncrementalProjectBuilder {
	/** The build argument that names one make target to build. */
	static final String MAKE_TARGET = "org.eclipse.cdt.make.core.build.target"; //$NON-NLS-1$

	/** Puts the build's problems on the resources as problem markers. */
	private final IMarkerGenerator markerGenerator = new IMarkerGenerator() {
		@Override
		public void addMarker(IResource file, int lineNumber, String errorDesc, int severity, String errorVar) {
			addMarker(new ProblemMarkerInfo(file, lineNumber, errorDesc, severity, errorVar));
		}

		@Override
		public void addMarker(ProblemMarkerInfo info) {
			IResource target = info.file != null ? info.file : getProject();
			try {
				IMarker marker = target.createMarker(ICModelMarker.C_MODEL_PROBLEM_MARKER);
				marker.setAttribute(IMarker.MESSAGE, info.description);
				marker.setAttribute(IMarker.SEVERITY, info.severity == SEVERITY_INFO ? IMarker.SEVERITY_INFO
						: info.severity == SEVERITY_WARNING ? IMarker.SEVERITY_WARNING : IMarker.SEVERITY_ERROR);
				if (info.lineNumber > 0) {
					marker.setAttribute(IMarker.LINE_NUMBER, info.lineNumber);
				}
			} catch (CoreException e) {
				ManagedBuilderCorePlugin.log(e);
			}
		}
	};

	/**
	 * This stub builds only the default configuration and always returns null, so the workspace
	 * keeps no projects whose deltas it should record for the next build.
	 */
	@Override
	protected IProject[] build(int kind, Map<String, String> args, IProgressMonitor monitor) throws CoreException {
		IProject project = getProject();
		IManagedBuildInfo info = ManagedBuildManager.getBuildInfo(project);
		IConfiguration cfg = info != null ? info.getDefaultConfiguration() : null;
		if (cfg == null) {
			return null;
		}
		IBuilder builder = cfg.getBuilder();
		if (builder == null) {
			return null;
		}
		IConsole console = CCorePlugin.getDefault().getConsole();
		console.start(project);
		boolean settingsChanged = settingsChanged(cfg);
		if (cfg.isManagedBuildOn() && builder instanceof Builder) {
			Object generator = ((Builder) builder).createExecutable("buildfileGenerator"); //$NON-NLS-1$
			if (generator != null) {
				invoke(generator, "initialize", new Class<?>[] { int.class, IConfiguration.class, IBuilder.class, //$NON-NLS-1$
						IProgressMonitor.class }, new Object[] { Integer.valueOf(kind), cfg, builder, monitor });
				IResourceDelta delta = kind == FULL_BUILD ? null : getDelta(project);
				if (delta == null || settingsChanged) {
					invoke(generator, "regenerateMakefiles", new Class<?>[0], new Object[0]); //$NON-NLS-1$
				} else {
					invoke(generator, "generateMakefiles", new Class<?>[] { IResourceDelta.class }, new Object[] { delta }); //$NON-NLS-1$
				}
			}
		}
		// a make target asked for by the caller (e.g. one file's output) is built by running make directly
		String requestedTarget = args != null ? args.get(MAKE_TARGET) : null;
		// the objects do not depend on the makefiles: after a settings change the outputs are cleaned first, then all is built
		if (kind != CLEAN_BUILD && requestedTarget == null && settingsChanged) {
			runBuild(CLEAN_BUILD, null, project, cfg, builder, console, monitor);
			kind = FULL_BUILD;
		}
		runBuild(kind, requestedTarget, project, cfg, builder, console, monitor);
		cfg.setRebuildState(false);
		project.refreshLocal(IResource.DEPTH_INFINITE, monitor);
		return null;
	}

	/** Whether the configuration's settings, or those of one of its tools, changed since the last build. */
	private static boolean settingsChanged(IConfiguration cfg) {
		for (ITool tool : cfg.getTools()) {
			if (tool.needsRebuild()) {
				return true;
			}
		}
		return cfg.needsFullRebuild();
	}

	/** Has the builder's build runner, or make itself when there is none or a target is asked for, build the kind. */
	private void runBuild(int kind, String requestedTarget, IProject project, IConfiguration cfg, IBuilder builder,
			IConsole console, IProgressMonitor monitor) throws CoreException {
		Object runner = builder instanceof Builder ? ((Builder) builder).createExecutable("buildRunner") : null; //$NON-NLS-1$
		if (runner != null && requestedTarget == null) {
			invoke(runner, "invokeBuild", new Class<?>[] { int.class, IProject.class, IConfiguration.class, IBuilder.class, //$NON-NLS-1$
					IConsole.class, IMarkerGenerator.class, IncrementalProjectBuilder.class, IProgressMonitor.class },
					new Object[] { Integer.valueOf(kind), project, cfg, builder, console, markerGenerator, this, monitor });
		} else {
			runMake(kind, requestedTarget, project, cfg, builder, console);
		}
	}

	@Override
	protected void clean(IProgressMonitor monitor) throws CoreException {
		build(CLEAN_BUILD, null, monitor);
	}

	private static Object invoke(Object target, String name, Class<?>[] types, Object[] args) throws CoreException {
		try {
			Method m = target.getClass().getMethod(name, types);
			return m.invoke(target, args);
		} catch (NoSuchMethodException e) {
			return null;
		} catch (IllegalAccessException e) {
			throw new CoreException(new Status(IStatus.ERROR, ManagedBuilderCorePlugin.PLUGIN_ID, e.getMessage(), e));
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof CoreException) {
				throw (CoreException) cause;
			}
			throw new CoreException(new Status(IStatus.ERROR, ManagedBuilderCorePlugin.PLUGIN_ID,
					String.valueOf(cause.getMessage()), cause));
		}
	}

	/** The file-system folder the builder runs in. */
	static IPath getBuildDirectory(IProject project, IConfiguration cfg, IBuilder builder) {
		String path = builder.getBuildPath();
		if (path.length() > 0) {
			try {
				path = ManagedBuildManager.getBuildMacroProvider().resolveValue(path, "", " ", //$NON-NLS-1$ //$NON-NLS-2$
						IBuildMacroProvider.CONTEXT_CONFIGURATION, cfg);
			} catch (BuildMacroException e) {
				path = ""; //$NON-NLS-1$
			}
		}
		if (path.length() > 0 && new Path(path).isAbsolute()) {
			return new Path(path);
		}
		return project.getLocation().append(path.length() > 0 ? path : cfg.getName());
	}

	/** Runs the builder's command with its arguments and the target of the build kind. */
	private void runMake(int kind, String requestedTarget, IProject project, IConfiguration cfg, IBuilder builder,
			IConsole console) throws CoreException {
		File dir = getBuildDirectory(project, cfg, builder).toFile();
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new CoreException(new Status(IStatus.ERROR, ManagedBuilderCorePlugin.PLUGIN_ID,
					"Cannot create the build directory " + dir)); //$NON-NLS-1$
		}
		List<String> command = new ArrayList<String>();
		command.add(builder.getCommand());
		for (String a : builder.getArguments().split("\\s+")) { //$NON-NLS-1$
			if (a.length() > 0) {
				command.add(a);
			}
		}
		String target = requestedTarget != null ? requestedTarget : kind == CLEAN_BUILD
				? builder.getBuildAttribute("org.eclipse.cdt.make.core.build.target.clean", "clean") //$NON-NLS-1$ //$NON-NLS-2$
				: builder.getBuildAttribute("org.eclipse.cdt.make.core.build.target.inc", "all"); //$NON-NLS-1$ //$NON-NLS-2$
		if (target.length() > 0) {
			command.add(target);
		}
		try {
			ProcessBuilder pb = new ProcessBuilder(command).directory(dir).redirectErrorStream(true);
			// make runs in the configuration's build environment
			for (IBuildEnvironmentVariable v : ManagedBuildManager.getEnvironmentVariableProvider().getVariables(cfg, true, true)) {
				if (v.getValue() != null) {
					pb.environment().put(v.getName(), v.getValue());
				}
			}
			// Output goes to the console as it is. Unlike the real external build runner, this
			// stub makes no markers from error parsers, only one for a non-zero exit.
			Process p = pb.start();
			copy(p.getInputStream(), console.getOutputStream());
			int exit = p.waitFor();
			if (exit != 0) {
				markerGenerator.addMarker(project, -1, "Build failed: " + command.get(0) + " exited with " + exit, //$NON-NLS-1$ //$NON-NLS-2$
						IMarkerGenerator.SEVERITY_ERROR_BUILD, null);
			}
		} catch (IOException e) {
			markerGenerator.addMarker(project, -1, "Cannot run " + command.get(0) + ": " + e.getMessage(), //$NON-NLS-1$ //$NON-NLS-2$
					IMarkerGenerator.SEVERITY_ERROR_BUILD, null);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
	}
}
