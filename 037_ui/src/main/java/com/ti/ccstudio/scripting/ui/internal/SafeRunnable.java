package com.ti.ccstudio.scripting.ui.internal;

/**
 * Exception safe runnable. This is intended to make it easier to deal with
 * exceptions inside runnables. It will hide the boilerplate exception code and
 * allow the runnable to be extended by other classes. Also, it will take care
 * of getting the runnable's return value. To use it override the safeRun
 * method.
 */
public abstract class SafeRunnable implements Runnable {
	/**
	 * Both fields are public so the caller can read them after syncExec returns on another thread;
	 * callers that rerun the runnable must clear them first.
	 */
	public Object result;
	public Exception failure;

	protected abstract void safeRun() throws Exception;

	/**
	 * Implementation of the Runnable interface that will call the protected
	 * safeRun method and catch its exception which can later be retrieved. Some
	 * exceptions need to be forwarded differently like
	 * WidgetNotAccessibleException. This is why we can't just throw out of the
	 * wrapped run method directly.
	 */
	@Override
	public final void run() {
		try {
			safeRun();
		} catch (Exception x) {
			// Only Exception is captured; Errors still propagate out of syncExec.
			failure = x;
		}
	}
}
