/*
 * Runs safeRun, stores any thrown Exception in failure instead of propagating it, then calls
 * handleCompleted after success or a caught Exception.
 */
package com.ti.ccstudio.rhino;

public abstract class SafeRunnable implements Runnable {

	/**
	 * Tagged result
	 */
	public Object result;
	
    /**
     * May throw an Exception
     * @throws Exception
     */
	protected abstract void safeRun() throws Exception;
	
	/**
	 * Stays null unless safeRun threw.
	 */
	public Exception failure;
	
	protected void handleCompleted() {
	}

	public final void run() {
		try {
			safeRun();
		} catch (Exception x) {
			failure = x;
		}
		handleCompleted();
	}
}
