/*
 * Runs an Ant build file in a separate Java process as a provisioning step, using the Ant launcher
 * jar found inside the org.apache.ant bundle. execute reads the parameters into instance fields
 * (log file, build file, target, install folder, Ant home, launcher jar, artifact location) and
 * checks them. runAnt then reads those fields, so execute must set them first. In every command
 * argument, "@artifact" is replaced with the artifact location. Two threads copy the child's
 * output and error streams into an optional log file. A nonzero exit value makes execute return an
 * error, and undo does nothing.
 */
package com.ti.ccstudio.p2.actions;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.equinox.internal.p2.touchpoint.natives.Messages;
import org.eclipse.equinox.internal.p2.touchpoint.natives.Util;
import org.eclipse.equinox.p2.engine.spi.ProvisioningAction;
import org.eclipse.equinox.p2.metadata.IArtifactKey;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Bundle;

/**
 * An action which runs an Ant build file in a separate Java process. Calling
 * this action runs the build but does not reverse it (no change collection
 * occurs).
 */
public class RunCommandAction extends ProvisioningAction {
	public static final String ID = "runCmd"; //$NON-NLS-1$

	public static final String JAVA_WINDOWS = "java.exe"; //$NON-NLS-1$

	public static final String JAVA_UNIX = "java"; //$NON-NLS-1$

	public static final String JAVA_CMD = "java"; //$NON-NLS-1$

	private static String OS = null;

	/**
	 * Starts at -3 so that if runAnt never reaches the process exit value, execute still reports
	 * an error.
	 */
	private int exitCode = -3; // anything but zero will result in error.

	/**
	 * Null unless a log file was given, and shared by the two stream-reading threads, which
	 * synchronize on it in log.
	 */
	private PrintWriter out = null;

	private String logFile = null;

	private String installFolder = null;

	private String artifactLocation = null;

	private String buildFile;

	private String target;

	private String antLauncher;

	private String antHome;

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.equinox.p2.engine.spi.ProvisioningAction#execute(java.util.Map)
	 */
	@Override
	public IStatus execute(Map<String, Object> parameters) {
		logFile = (String) parameters.get("logFile");
		buildFile = (String) parameters.get("buildfile");
		// The build file is checked before the Ant lookup, but target and installFolder may stay
		// null.
		if (buildFile == null) {
			return Util.createError(NLS.bind(
					org.eclipse.equinox.internal.p2.touchpoint.natives.Messages.param_not_set,
					"buildfile", "runCmd"));
		}
		target = (String) parameters.get("target");

		installFolder = (String) parameters.get("installFolder");

		Bundle antBundle = Platform.getBundle("org.apache.ant");
		String antFolder = "";
		if (antBundle != null) {
			URL tmp;
			// Resolves the bundle root with FileLocator and uses its path as Ant home; an
			// IOException leaves antHome unset, and the check below reports that.
			tmp = antBundle.getEntry("/.");
			try {
				URL nativePluginUrl = FileLocator.resolve(tmp);
				antHome = nativePluginUrl.getPath();
			} catch (IOException e) {
			}
		}

		if (antHome == null) {
			return Util.createError("Cannot locate \"org.apache.ant\" bundle");
		}

		// Searches the whole Ant home tree depth-first for the launcher jar.
		antLauncher = findFile(antHome, "ant-launcher.jar");
		if (antLauncher == null) {
			return Util.createError(new StringBuilder("Cannot locate \"ant-launcher.jar\" from \"").append(antFolder).append("\".").toString());
		}

		artifactLocation = (String) parameters.get("artifact.location");
		if (artifactLocation == null) {

			IArtifactKey artifactKey = (IArtifactKey) parameters.get("artifact");

			return Util.createError(NLS.bind(Messages.artifact_not_available, artifactKey));

		}
		// Converts the location to portable form, for example C:\x\y on Windows becomes C:/x/y,
		// before it is substituted for "@artifact".
		Path filePath = new Path(artifactLocation);
		artifactLocation = filePath.toPortableString();

		runAnt();

		if (exitCode != 0) {
			return Util.createError("Command failed.");
		}

		return Status.OK_STATUS;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * org.eclipse.equinox.p2.engine.spi.ProvisioningAction#undo(java.util.Map)
	 */
	@Override
	public IStatus undo(Map<String, Object> parameters) {
		return Status.OK_STATUS;
	}

	/**
	 * Returns the portable path of the first match under rootFolder, or null when either argument
	 * is null or nothing matches.
	 */
	private String findFile(String rootFolder, String path) {
		if (rootFolder == null || path == null) {
			return null;
		}
		final File file = searchAllFolders(new File(rootFolder), path);
		if (file == null) {
			return null;
		}

		return new Path(file.getPath()).toPortableString();
	}

	/**
	 * Substitutes the "@artifact" token with the artifact location.
	 * @param inputStrng
	 * @return a string in which the token is substituted with the real
	 * world value
	 * @throws RuntimeException
	 */
	private String replaceTokens(String inputStrng) throws RuntimeException {
		if (inputStrng == null) {
			return null;
		}
		String outputString = inputStrng;

		// replaceAll reads "@artifact" as a regular expression, which here matches itself
		// literally, and replaces every occurrence.
		outputString = outputString.replaceAll("@artifact",
				artifactLocation);

		return outputString;
	}

	/**
	 * Run the ant command after building the buildfile path.
	 */
	public void runAnt() {

		final Runtime r = Runtime.getRuntime();
		Process p;
		try {
			if (logFile != null) {
				Path filePath = new Path(logFile);
				FileWriter outFile = new FileWriter(filePath.toPortableString());
				out = new PrintWriter(outFile);
			}

			String javaExec = JAVA_WINDOWS;
			if (isWindows() == false) {
				javaExec = JAVA_UNIX;
			}

			// Prefers the JRE under the install folder and otherwise falls back to "java" resolved
			// from the system path.
			String javaPath = findFile(installFolder + "/jre/bin", javaExec);

			if (javaPath == null) {
				javaPath = JAVA_CMD;
			}

			log("OS: " + OS);
			log("Java Exec Name: " + javaExec);
			log("Java path: " + javaPath);

			// Builds, for example: java -cp <launcher jar> -Declipse.home=<install>
			// -Dant.home=<ant home> org.apache.tools.ant.launch.Launcher -buildfile build.xml
			// <target>.
			ArrayList<String> args = new ArrayList<String>();
			args.add(javaPath);
			args.add("-cp");
			args.add(antLauncher);
			args.add("-Declipse.home=" + installFolder);
			args.add("-Dant.home=" + antHome);
			args.add("org.apache.tools.ant.launch.Launcher");
			args.add("-buildfile");
			args.add(buildFile);
			// With no target, Ant runs the build file's default target.
			if (target != null && target.length() > 0) {
				args.add(target);
			}
			String[] cmds = new String[args.size()];
			for (int i = 0; i < args.size(); i++) {
				// Token substitution applies to every argument, including the build file and
				// target.
				cmds[i] = replaceTokens(args.get(i));

				log("Executing commandArg[]: " + cmds[i]);
			}

			p = r.exec(cmds);

			// Both child streams are drained concurrently so the child does not block on a full
			// pipe while waitFor waits.
			Thread outputThread = new Thread() {
				public void run() {
					readOffStream(p.getErrorStream());
				}
			};
			outputThread.start();

			Thread errorThread = new Thread() {
				public void run() {
					readOffStream(p.getInputStream());
				}
			};
			errorThread.start();

			// Block the thread and wait for the process to complete
			p.waitFor();

			// Zero means success; any other value is treated as an error.
			exitCode = p.exitValue();
		} catch (InterruptedException e) {
			// Restores the interrupt flag, and because exitCode keeps its prior value, execute
			// reports failure.
			Thread.currentThread().interrupt();
		} catch (IOException e) {
			log(e.getMessage());
			Thread.currentThread().interrupt();
		} finally {
			if (out != null) {
				out.flush();
				out.close();
			}
		}
	}

	/**
	 * Reads the given stream line by line and writes each line to the log
	 * file.
	 * @param inputStream
	 */
	private void readOffStream(InputStream inputStream) {

		// Decodes the stream with the platform default charset.
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				inputStream));
		try {
			String text = reader.readLine();
			while (text != null) {
				log(text);
				text = reader.readLine();
			}
		} catch (IOException e) {
			log(e.getMessage());
			Thread.currentThread().interrupt();
		} finally {
			try {
				reader.close();
			} catch (IOException e) {
			}
		}
	}

	private void log(String text) {

		// logging is only done when a log file was given
		if (out != null) {
			// Locking the writer keeps lines from the two stream threads from mixing within a
			// line.
			synchronized (out) {
				out.println(text);
			}
		}
	}

	public static File searchAllFolders(File current, String target) {
		if (current == null || target == null) {
			return null;
		}
		// The target is matched as a regular expression against the whole file name, so "java"
		// matches a file named java but not javaw, and the dot in "ant-launcher.jar" matches any
		// character. Children are visited in listFiles order.
		if (current.getName().matches(target)) {
			return current;
		}
		if (current.isDirectory()) {
			for (File child : current.listFiles()) {
				File result = searchAllFolders(child, target);
				if (result != null) {
					return result;
				}
			}
			return null;
		}
		return null;
	}

	public static String getOsName() {
		// Reads os.name once and caches it in the static field.
		if (OS == null) {
			OS = System.getProperty("os.name");
		}
		return OS;
	}

	public static boolean isWindows() {
		return getOsName().startsWith("Windows");
	}
}
