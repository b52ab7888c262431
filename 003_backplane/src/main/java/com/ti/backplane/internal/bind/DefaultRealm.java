/*
 * Runs submitted tasks one at a time on a single executor thread and records that thread when the
 * first task runs. assertOnRealmThread accepts any thread until then, and afterwards only the
 * recorded one.
 */
package com.ti.backplane.internal.bind;

import com.ti.backplane.bind.IRealm;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class DefaultRealm implements IRealm  {
	
	protected static DefaultRealm instance = new DefaultRealm();
	ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
	/**
	 * Static, so it is shared by every instance and is set by whichever task runs first.
	 */
	static Thread realmThread = null;
	
	public static IRealm getInstance()
	{
		return instance;
	}
	
	private static class ReportingRunnable implements Runnable {

		Runnable runnable;
		
		ReportingRunnable(Runnable runnable)
		{
			this.runnable = runnable;
		}
		
		@Override
		public void run() {
			if (realmThread == null)
				realmThread = Thread.currentThread();
			try {
				runnable.run();
			}
			catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}
	
	@Override
	public void asyncExec(Runnable runnable) {
		executor.execute(new ReportingRunnable(runnable));
	}

	
	
	public static void assertOnRealmThread()
	{
		assert (realmThread == null || realmThread == Thread.currentThread());
	}
}
