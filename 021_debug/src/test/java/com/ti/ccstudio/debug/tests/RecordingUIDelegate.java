package com.ti.ccstudio.debug.tests;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.ti.ccstudio.debug.internal.ICCSDebugUIDelegate;
import com.ti.ccstudio.debug.launch.LaunchValidationException;

import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * The UI delegate of the tests (the program's is the debugger UI's): it records the launch
 * failures it is asked to show and answers no; it runs the tasks it is given at once.
 */
public class RecordingUIDelegate implements ICCSDebugUIDelegate {

	/**
	 * Written from launch threads while end() iterates it; a copy-on-write list never throws on
	 * concurrent change.
	 */
	public static final List<LaunchValidationException> FAILURES = new CopyOnWriteArrayList<LaunchValidationException>();

	public boolean promptLaunchFailed(LaunchValidationException error, boolean interactive) {
		FAILURES.add(error);
		return false;
	}

	public void refreshDisassemblyViews() {
	}

	public void openError(String strTitle, String strMsg) {
	}

	/**
	 * Runs the task at once on the caller's thread; title, timeout and cancel are ignored.
	 * Failures are rethrown unchecked.
	 */
	public void executeWithProgressDialog(String title, String msg, long timeout, boolean cancelable,
			ISafeRunnableWithProgress task) {
		try {
			task.safeRun(new NullProgressMonitor());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
