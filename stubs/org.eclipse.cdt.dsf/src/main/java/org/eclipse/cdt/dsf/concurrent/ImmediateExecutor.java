// Stand-in for CDT DSF's ImmediateExecutor: runs each runnable at once in the calling thread.
package org.eclipse.cdt.dsf.concurrent;

import java.util.concurrent.Executor;

public class ImmediateExecutor implements Executor {

	private static final ImmediateExecutor INSTANCE = new ImmediateExecutor();

	public static Executor getInstance() {
		return INSTANCE;
	}

	private ImmediateExecutor() {
	}

	public void execute(Runnable command) {
		command.run();
	}
}
