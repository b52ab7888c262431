package com.ti.common.project.core.services;

/**
 * Callback passed to service methods that want to report errors, warnings and
 * information/progress to clients of the service.
 *
 */
public interface IServiceCallback {

	/**
	 * Handle an error that has occurred in a service.
	 *
     * @see #handleError(String, int, Object...)
	 */
	void handleError(String message, int errorCode, Object... args);

	/**
	 * Handle a warning that has occurred in a service.
	 *
     * @see #handleWarning(String, int, Object...)
	 */
	void handleWarning(String message, int warningCode, Object... args);

	/**
	 * Handle information/progress that is provided by a service.
	 *
     * @see #handleInfo(String, int, Object...)
	 */
	void handleInfo(String message, int infoCode, Object... args);

}
