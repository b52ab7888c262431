// Stand-in for CDT DSF's SimpleDisplayExecutor: runs runnables in the UI thread of a display, one executor per
// display.
package org.eclipse.cdt.dsf.ui.concurrent;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

import org.eclipse.swt.widgets.Display;

public class SimpleDisplayExecutor implements Executor {

	private static final Map<Display, SimpleDisplayExecutor> fExecutors = new HashMap<Display, SimpleDisplayExecutor>();

	private final Display fDisplay;

	private SimpleDisplayExecutor(Display display) {
		fDisplay = display;
	}

	public static SimpleDisplayExecutor getSimpleDisplayExecutor(Display display) {
		synchronized (fExecutors) {
			SimpleDisplayExecutor executor = fExecutors.get(display);
			if (executor == null) {
				fExecutors.put(display, executor = new SimpleDisplayExecutor(display));
			}
			return executor;
		}
	}

	public void execute(Runnable command) {
		if (fDisplay.isDisposed()) {
			throw new RejectedExecutionException("Display is disposed"); //$NON-NLS-1$
		}
		fDisplay.asyncExec(command);
	}
}
