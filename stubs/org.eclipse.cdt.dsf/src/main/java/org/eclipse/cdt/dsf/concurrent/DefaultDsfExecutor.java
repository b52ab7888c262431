// Stand-in for CDT DSF's DefaultDsfExecutor: one daemon thread that runs the session's work in order.
package org.eclipse.cdt.dsf.concurrent;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;

public class DefaultDsfExecutor extends ScheduledThreadPoolExecutor implements DsfExecutor {

	private volatile Thread fThread;

	public DefaultDsfExecutor() {
		this("DSF Executor"); //$NON-NLS-1$
	}

	public DefaultDsfExecutor(final String name) {
		super(1, new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, name);
				t.setDaemon(true);
				return t;
			}
		});
	}

	@Override
	protected void beforeExecute(Thread t, Runnable r) {
		fThread = t;
		super.beforeExecute(t, r);
	}

	@Override
	protected void afterExecute(Runnable r, Throwable t) {
		super.afterExecute(r, t);
		if (t != null) {
			t.printStackTrace();
		}
	}

	public boolean isInExecutorThread() {
		return Thread.currentThread() == fThread;
	}
}
