package com.ti.ccstudio.p2app;

import java.util.Arrays;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.operations.ProfileModificationJob;

/** Runs in the platform: the App Center's install of units of a repository, as its page calls it. */
public class InstallScenario {

	/** @return the root units of the profile after the install, or what went wrong */
	public static String install(String repository, String units) {
		// A null job means the units did not resolve, and nothing is installed then.
		ProfileModificationJob job = DirectorApplication.install2(repository, units, new NullProgressMonitor());
		if (job == null) {
			return "not resolved";
		}
		// runModal runs the job in this thread, so the roots read below already include the
		// install.
		IStatus status = job.runModal(new NullProgressMonitor());
		if (!status.isOK()) {
			return status.toString();
		}
		IInstallableUnit[] roots = DirectorApplication.listInstalledRootIUs();
		// One root gives its id alone. None or several give the array's text, "[]" when there are
		// none.
		return roots.length == 1 ? roots[0].getId() : Arrays.toString(roots);
	}

	/** @return the job of the install of the units of a repository, then what the log got meanwhile */
	public static String logOfInstall(String repository, String units) {
		final StringBuilder log = new StringBuilder();
		ILogListener listener = (status, plugin) -> append(log, status);
		// The listener is removed in finally, so it only sees what is logged while install2 runs.
		Platform.addLogListener(listener);
		try {
			// The left operand is evaluated first, so install2 has finished before the log is read
			// into the result.
			return DirectorApplication.install2(repository, units, new NullProgressMonitor()) + " " + log;
		} finally {
			Platform.removeLogListener(listener);
		}
	}

	/**
	 * Appends the message, then each child's messages depth-first, one per line.
	 */
	private static void append(StringBuilder log, IStatus status) {
		log.append(status.getMessage()).append('\n');
		for (IStatus child : status.getChildren()) {
			append(log, child);
		}
	}
}
