package com.ti.ccstudio.scripting.ui.internal;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.ui.ITestLogger;
import com.ti.ccstudio.scripting.ui.ScriptingPlugin;
import com.ti.ccstudio.scripting.ui.UIScripting;

import org.eclipse.swt.widgets.Display;

/**
 * Helper class to wait for a ICondition to be true.
 */
public class Waiter {

	private static int retryTimeout = 100;
	private static final int MODEL_TIMEOUT = 2000;

	/*
	 * Allows changing wait time via system variable for debugging. This is for
	 * internal debugging only. Do not use
	 */
	static {
		try {
			// An unparsable value is ignored and the default of 100 ms is kept.
			String timeout = System.getProperty("GSS_WAITER_TIMEOUT");
			if (timeout != null) {
				retryTimeout = Integer.parseInt(timeout);
			}
		} catch (Throwable t) {
		}
	}

	/**
	 * Base class that must be extended to specify the wait conditions.
	 */
	public static abstract class ICondition {
		private Object result = null;

		/**
		 * This method is called to check whether the wait condition is true or
		 * not. Implement this method in subclass to write custom code that will
		 * return true for the conditions for which you want to wait for
		 * 
		 * @return <code>true</code> if the condition is satisfied
		 * @throws Exception
		 */
		public abstract boolean check() throws Exception;

		/**
		 * Called by the Waiter when the wait condition timeouts.
		 * 
		 * @throws ScriptingException
		 */
		public void fail() throws ScriptingException {
			fail("Wait condition time out.", null);
		}

		public void fail(String msg, String detail) throws ScriptingException {
			/*
			 * GSS LOG CAPTURE
			 */
			String useLegacyLog = ScriptingPlugin.getEnvironmentVariable("USE_LEGACY_LOG");
			if (!"TRUE".equals(useLegacyLog)) {
				ITestLogger logger = ScriptingPlugin.getTestLogger();
				if (logger != null) {
					String executorThreadName = logger.getExecutorThreadName();
					// The message is appended only when the failure is raised outside the logger's
					// executor thread.
					if (!Thread.currentThread().getName().contains(executorThreadName)) {
						// not running in executor thread, so append the
						// executor thread message
						msg += logger.getExecutorThreadMessage();
					}

					logger.logScreenCapture();
				}
			}
			/*
			 * END GSS LOG CAPTURE
			 */

			if (detail != null)
				UIScripting.throwException(msg, detail);
			else
				UIScripting.throwException(msg);
		}

		/**
		 * Returns the result stored by the condition
		 * 
		 * @return the result
		 */
		public Object getResult() {
			return result;
		}

		/**
		 * Allows implementations to return a result from the check
		 * 
		 * @param result
		 */
		protected void setResult(Object result) {
			this.result = result;
		}
	}

	/**
	 * Sleeps for a fixed time to give the UI time to update.
	 */
	public static void waitUntilUIUpdates() {
		try {
			Thread.sleep(MODEL_TIMEOUT);
		} catch (InterruptedException e) { // Ignore it.
		}
	}

	/**
	 * Waits until the wait condition passed in is satisfied or timeout happens.
	 * This method returns back if the condition was satisfied. If the
	 * scripting timeout passed and the condition was not satisfied, it will
	 * throw an exception.
	 * 
	 * @param condition
	 * @throws ScriptingException
	 */
	public static void waitUntilConditionOrTimeout(ICondition condition) throws ScriptingException {
		waitUntilConditionOrTimeout(condition, UIScripting.getScriptingTimeout(), false, true);
	}

	/**
	 * Same as waitUntilConditionOrTimeout but allows controlling the polling.
	 * On the UI thread, fastUIPolling causes the condition to be checked on
	 * every dispatch cycle instead of once per retry interval. allowUIBlocking
	 * lets the UI thread wait in Display.sleep() between cycles instead of
	 * Thread.sleep(1).
	 * 
	 * @param condition
	 * @param fastUIPolling
	 * @param allowUIBlocking
	 * @throws ScriptingException
	 */
	public static void waitUntilConditionOrTimeout(ICondition condition, boolean fastUIPolling, boolean allowUIBlocking)
			throws ScriptingException {
		waitUntilConditionOrTimeout(condition, UIScripting.getScriptingTimeout(), fastUIPolling, allowUIBlocking);
	}

	/**
	 * Waits until the wait condition passed in is satisfied or timeout happens.
	 * This method returns back if the condition was satisfied. If the given
	 * timeout passed and the condition was not satisfied, it will throw an
	 * exception.
	 * 
	 * @param condition
	 * @param timeout
	 * @throws ScriptingException
	 */
	public static void waitUntilConditionOrTimeout(ICondition condition, int timeout) throws ScriptingException {
		waitUntilConditionOrTimeout(condition, timeout, false, true);
	}

	/**
	 * Same as waitUntilConditionOrTimeout but allows controlling the timeout
	 * and the polling. On the UI thread, fastUIPolling causes the condition to
	 * be checked on every dispatch cycle instead of once per retry interval.
	 * allowUIBlocking lets the UI thread wait in Display.sleep() between cycles
	 * instead of Thread.sleep(1).
	 * 
	 * @param condition
	 * @param timeout
	 * @param fastUIPolling
	 * @param allowUIBlocking
	 * @throws ScriptingException
	 */
	public static void waitUntilConditionOrTimeout(ICondition condition, int timeout, boolean fastUIPolling,
			boolean allowUIBlocking) throws ScriptingException {
		try {
			// The timeout is a budget in ms, reduced by each iteration's real elapsed time; zero
			// or negative skips checking and fails at once.
			while (timeout > 0) {
				long t1 = System.currentTimeMillis();

				// The interrupt flag is reset before throwing so that the next wait is not
				// interrupted again.
				String interrupt = System.getProperty("js.interrupt");
				if (interrupt != null && interrupt.equalsIgnoreCase("true")) {
					System.setProperty("js.interrupt", "false");
					UIScripting.throwException("Execution interrupted!");
				}

				if (Display.getCurrent() != null) {
					// UI thread: keep dispatching events so that the UI and
					// jobs running on the event thread can make progress
					// while we wait.
					if (!fastUIPolling && condition.check()) {
						return;
					}
					long startTime = System.currentTimeMillis();
					while (System.currentTimeMillis() - startTime < retryTimeout) {
						if (fastUIPolling) {
							if (condition.check()) {
								return;
							}

						}

						// Deliver any events that are queued.
						while (Display.getCurrent().readAndDispatch()) {
							;
						}

						if (allowUIBlocking) {
							// Wait for the next event to arrive.
							Display.getCurrent().sleep();
						} else
							Thread.sleep(1);
					}
				} else {
					if (condition.check()) {
						return;
					}
					Thread.sleep(retryTimeout);
				}
				long t2 = System.currentTimeMillis();
				timeout -= (t2 - t1);
			}
		} catch (Exception e) {
			// Exceptions from check(), including interrupts, are rethrown as scripting exceptions,
			// so fail() is not reached.
			UIScripting.throwException(e);
		}
		condition.fail();
	}

	/**
	 * Returns the time interval between successive conditions checks
	 * 
	 * @return the interval in ms
	 */
	public static int getRetryInterval() {
		return retryTimeout;
	}

	/**
	 * Sets the retry interval to be used when waiting for the WaitCondition.
	 * 
	 * @param interval
	 *            The interval in ms
	 */
	public static void setRetryInterval(int interval) {
		retryTimeout = interval;
	}

}
