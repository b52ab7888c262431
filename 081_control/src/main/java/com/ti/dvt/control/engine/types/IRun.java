package com.ti.dvt.control.engine.types;

/**
 * Something the control engine runs: a configuration button's action, an analysis, a session.
 */
public interface IRun
{
	void run();

	/**
	 * Runs an IRun on its own thread.
	 */
	public static class Run extends Thread
	{
		private final IRun target;

		protected Run(IRun target)
		{
			super("DVT run");
			this.target = target;
			// As a daemon thread, a target still running does not keep the JVM from exiting.
			setDaemon(true);
		}

		/**
		 * Starts the target on a new thread.
		 * @return the thread, alive until the target's run returns
		 */
		public static Run run(IRun target)
		{
			Run r = new Run(target);
			r.start();
			return r;
		}

		@Override
		public void run()
		{
			try
			{
				target.run();
			}
			catch (RuntimeException e)
			{
				// A runtime exception is printed and ends only this thread; errors still
				// propagate.
				e.printStackTrace();
			}
		}
	}
}
