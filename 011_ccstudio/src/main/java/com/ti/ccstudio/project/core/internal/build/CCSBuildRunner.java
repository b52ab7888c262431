package com.ti.ccstudio.project.core.internal.build;

import com.ti.ccstudio.project.core.internal.ProjectCorePlugin;
import com.ti.ccstudio.project.core.internal.build.temp.ExternalBuildRunner;
import com.ti.ccstudio.project.core.util.ProjectCoreUtils;
import com.ti.common.project.core.internal.build.BuildConsoleVerbosityPolicy;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.cdt.core.IMarkerGenerator;
import org.eclipse.cdt.core.model.ICModelMarker;
import org.eclipse.cdt.core.resources.IConsole;
import org.eclipse.cdt.managedbuilder.core.IBuilder;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.utils.spawner.EnvironmentReader;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;

/**
 * Before each external build, clears stale markers and reloads the process environment. This lets
 * child processes see environment changes made since the JVM started.
 */
public class CCSBuildRunner extends ExternalBuildRunner {
	// If the last build was cancelled for a project, this variable will hold that
	// project, otherwise it will hold null
	public static IProject wasLastBuildCancelled = null;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ti.ccstudio.project.core.internal.build.ExternalBuildRunner#invokeExternalBuild(int, org.eclipse.core.resources.IProject, org.eclipse.cdt.managedbuilder.core.IConfiguration, org.eclipse.cdt.managedbuilder.core.IBuilder, org.eclipse.cdt.core.resources.IConsole, org.eclipse.cdt.core.IMarkerGenerator, org.eclipse.core.resources.IncrementalProjectBuilder, org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	protected boolean invokeExternalBuild(int buildType, IProject project,
			IConfiguration configuration, IBuilder builder, IConsole console,
			IMarkerGenerator markerGenerator, IncrementalProjectBuilder projectBuilder,
			IProgressMonitor monitor) throws CoreException {

		// Clean the markers on the project up before we initiate the build.
		if (!BuildConsoleVerbosityPolicy.INSTANCE.echoToolCommand()
				|| builder.getArguments().contains("-s")) { //$NON-NLS-1$
			// Markers are cleared when commands are not echoed or make runs silent, because
			// console output alone would not show these errors.
			project.deleteMarkers(ICModelMarker.C_MODEL_PROBLEM_MARKER, true,
					IResource.DEPTH_INFINITE);
		}
		// Non-TI toolchains always get a fresh marker set.
		if (!ProjectCoreUtils.isUsingTIToolChain(configuration)) {
			project.deleteMarkers(ICModelMarker.C_MODEL_PROBLEM_MARKER, true,
					IResource.DEPTH_INFINITE);
		}

		// Only markers on the file itself are cleared, not the rest of the project.
		IFile xdcHelpFile = project.getFile(".xdchelp");
		if (xdcHelpFile.exists())
			xdcHelpFile.deleteMarkers(ICModelMarker.C_MODEL_PROBLEM_MARKER, true, IResource.DEPTH_ZERO);

		// Here we update the environment block
		try {
			// This reaches into JDK-internal classes through reflection. Any failure is logged and
			// the build continues with the existing environment.
			if (Platform.getOS().equals("win32")) { //$NON-NLS-1$
				// Get the process environment that we use to execute the build
				Class<?> c_ProcessEnvironment = Class.forName("java.lang.ProcessEnvironment"); //$NON-NLS-1$
				Method m_environmentBlock = c_ProcessEnvironment.getDeclaredMethod("environmentBlock"); //$NON-NLS-1$
				m_environmentBlock.setAccessible(true);

				// Here is the map we will use to pull in the environment variables
				Map newenv = new HashMap();

				// Create the Java environment
				String envblock = (String) m_environmentBlock.invoke(null);

				// The block is a sequence of NUL-terminated "name=value" entries. The '=' search
				// starts at i+1, so a name beginning with '=' keeps that character, and entries
				// without '=' are dropped.
				for (int i = 0, j = -1, k = -1; (j = envblock.indexOf('\0', i)) != -1; i = j + 1) {
					if ((k = envblock.indexOf('=', i + 1)) != -1 && k < j) {
						newenv.put(envblock.substring(i, k), envblock.substring(k + 1, j));
					}
				}

				// Set the updated environment on the process environment theEnvironment
				Field f_theEnvironment = c_ProcessEnvironment.getDeclaredField("theEnvironment"); //$NON-NLS-1$
				f_theEnvironment.setAccessible(true);
				Map env = (Map) f_theEnvironment.get(null);
				// The map is cleared and refilled in place, because other code holds references to
				// it.
				env.clear();
				env.putAll(newenv);

				// Set the updated environment on the process environment
				f_theEnvironment = c_ProcessEnvironment
						.getDeclaredField("theCaseInsensitiveEnvironment"); //$NON-NLS-1$
				f_theEnvironment.setAccessible(true);
				env = (Map) f_theEnvironment.get(null);
				env.clear();
				// The case-insensitive copy is refreshed too, so lookups by either map agree.
				env.putAll(newenv);
			} else if (Platform.getOS().equals("linux")) { //$NON-NLS-1$
				Class<?> c_ProcessEnvironment = Class.forName("java.lang.ProcessEnvironment"); //$NON-NLS-1$
				Method m_environ = c_ProcessEnvironment.getDeclaredMethod("environ"); //$NON-NLS-1$
				m_environ.setAccessible(true);
				Class<?> c_Variable = Class.forName("java.lang.ProcessEnvironment$Variable"); //$NON-NLS-1$
				Method m_Variable_valueOf = c_Variable.getDeclaredMethod("valueOf", byte[].class); //$NON-NLS-1$
				m_Variable_valueOf.setAccessible(true);
				Class<?> c_Value = Class.forName("java.lang.ProcessEnvironment$Value"); //$NON-NLS-1$
				Method m_Value_valueOf = c_Value.getDeclaredMethod("valueOf", byte[].class); //$NON-NLS-1$
				m_Value_valueOf.setAccessible(true);

				// Here is the map we will use to pull in the environment variables
				Map newenv = new HashMap();

				// Create the Java environment
				byte[][] environ = (byte[][]) m_environ.invoke(null);
				// The array alternates name and value. Walking down from the end pairs [i-1] with
				// [i]. With an even length of 6 this visits 5, 3 and 1; an odd leftover element at
				// index 0 is ignored.
				for (int i = environ.length - 1; i > 0; i -= 2) {
					newenv.put(m_Variable_valueOf.invoke(null, environ[i - 1]),
							m_Value_valueOf.invoke(null, environ[i]));
				}

				// Set the updated environment on the process environment theEnvironment
				Field f_theEnvironment = c_ProcessEnvironment.getDeclaredField("theEnvironment"); //$NON-NLS-1$
				f_theEnvironment.setAccessible(true);
				Map env = (Map) f_theEnvironment.get(null);
				env.clear();
				env.putAll(newenv);
			}

			// Ensure that we pick up the latest environment
			Field f_envVars = EnvironmentReader.class.getDeclaredField("envVars"); //$NON-NLS-1$
			f_envVars.setAccessible(true);
			// Clearing the cached variables makes the reader load them again on next use.
			f_envVars.set(null, null);
		} catch (Exception x) {
			// Environment refresh is best effort; the build still runs without it.
			ProjectCorePlugin.log(x);
		}

		// Defer to the super-class to actually perform the work
		boolean result = super.invokeExternalBuild(buildType, project, configuration, builder,
				console, markerGenerator, projectBuilder, monitor);

		// Save the project that was cancelled -- if any
		wasLastBuildCancelled = monitor.isCanceled() ? project : null;

		// The cancel flag is recorded before returning, so callers can read it for this project.
		return result;
	}

	/**
	 * Whether verbosity policy causes build markers to be cleaned up before a build. The
	 * markers are cleaned up for the following reasons: 1) People who rely on the Eclipse error
	 * marker count can still make use of it, and see the error; 2) People who turn off verbose
	 * command output and rely on scanning through output from the console would otherwise never
	 * see command errors.
	 * 
	 * @param configuration
	 *            The configuration that is about to build.
	 * @return whether marker are cleaned up due to verbosity policy settings.
	 */
	public static boolean areMarkersCleanedBeforeBuild(IConfiguration configuration) {
		// This must match the first marker-clearing condition in invokeExternalBuild, apart from
		// the "-s" argument check.
		return !BuildConsoleVerbosityPolicy.INSTANCE.echoToolCommand()
				|| !ProjectCoreUtils.isUsingTIToolChain(configuration);
	}

}
