package com.ti.ccstudio.scripting.ui;

/**
 * This is an execution logging utility used for active logging of messages
 * during the test execution.
 * 
 */
public interface ITestLogger {
	/**
	 * Utility method to retrieve a standard message to store in exceptions when calling
	 * from a thread other than the main thread. Used during API error handling to give the user a 
	 * hint that the problem was likely cause by calling API from a different thread than 
	 * expected.
	 */
	public abstract String getExecutorThreadMessage();

	/**
	 * A utility method to retrieve the name of the main thread used to execute tests.
	 * 
	 * @return the name of the executor thread
	 */
	public abstract String getExecutorThreadName();

	/**
	 * Logging method to capture screen images. Called when a test failure occurs.
	 */
	public abstract void logScreenCapture();

}
