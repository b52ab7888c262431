/*
 * Launches a build command as a CDT command launcher and blocks until the process ends. When the
 * console policy does not echo tool commands, it puts "-s" before the caller's arguments.
 * waitAndRead relies on fProcess having been started by an earlier launch. It pumps the process
 * output through a ProcessClosure while polling the monitor for cancellation. It returns -1
 * without a process, 1 after a cancel, and 0 otherwise.
 */
package com.ti.ccstudio.project.core.internal.build;

import com.ti.common.project.core.internal.build.BuildConsoleVerbosityPolicy;

import java.io.IOException;
import java.io.OutputStream;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.CommandLauncher;
import org.eclipse.cdt.internal.core.ProcessClosure;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;

/**
 * A {@link CommandLauncher} that returns only when the process being invoked has
 * terminated. Similar to the
 * <code>org.eclipse.cdt.internal.core.BufferedCommandLauncher</code> but has
 * cancelation semantics.
 */
public class CCSGmakeLauncher extends CommandLauncher {

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.cdt.core.CommandLauncher#constructCommandArray(java.lang.
	 * String, java.lang.String[])
	 */
	@Override
	protected String[] constructCommandArray(String command, String[] commandArgs) {
		if (!BuildConsoleVerbosityPolicy.INSTANCE.echoToolCommand()) {
			// The array is one slot longer so "-s" lands at index 0, and the original arguments
			// shift to 1..n in their original order.
			String[] newCommandArgs = new String[commandArgs.length + 1];

			newCommandArgs[0] = "-s"; //$NON-NLS-1$

			System.arraycopy(commandArgs, 0, newCommandArgs, 1, commandArgs.length);

			commandArgs = newCommandArgs;
		}

		return super.constructCommandArray(command, commandArgs);
	}

	@Override
	public int waitAndRead(OutputStream output, OutputStream err, IProgressMonitor monitor) {
		if (fShowCommand) {
			printCommandLine(output);
		}
		// A launch that never started a process gives -1, after any command line was already
		// printed.
		if (fProcess == null) {
			return -1;
		}

		/*
		 * Handle I/O.
		 */
		final ProcessClosure closure = new ProcessClosure(fProcess, output, err);
		closure.runNonBlocking();
		// Polls every 50 ms, ending on whichever comes first: cancellation or the closure's reader
		// threads stopping.
		while (!monitor.isCanceled() && closure.isAlive()) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				// Ignore.
			}
		}

		int state = 0;

		if (monitor.isCanceled()) {
			final boolean[] terminationCompleted = new boolean[1];
			// Termination runs on its own thread, so a hanging terminate() cannot block the join
			// below past its 7000 ms limit.
			Thread t = new Thread() {
				@Override
				public void run() {
					closure.terminate();
					terminationCompleted[0] = true;
				}
			};

			try {
				t.start();
				t.join(7000);
			} catch (InterruptedException e) {
				// Ignore.
			}

			/*
			 * if closure.terminate() did not complete, force-kill the process
			 * tree on windows
			 */
			if (!terminationCompleted[0] && "win32".equals(Platform.getOS())) { //$NON-NLS-1$
				try {
					Runtime.getRuntime().exec("taskkill /f /t /im starter.exe"); //$NON-NLS-1$
				} catch (IOException ex) {

				}
			}

			// 1 tells the caller the run was cancelled rather than completed.
			state = 1;

			setErrorMessage(CCorePlugin.getResourceString("CommandLauncher.error.commandCanceled")); //$NON-NLS-1$
		}

		try {
			// Blocks even after a cancel, so the method returns only once the process has actually
			// exited.
			fProcess.waitFor();
		} catch (InterruptedException e) {
		}

		return state;
	}
}
