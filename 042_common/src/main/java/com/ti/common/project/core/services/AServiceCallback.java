package com.ti.common.project.core.services;

/**
 * Convenience abstract class to provide the default implementation for an {@link IServiceCallback2}.
 *
 */
public abstract class AServiceCallback implements IServiceCallback2 {

	/**
	 * Every handler is an empty no-op, so a subclass overrides only the kinds of report it cares
	 * about.
	 */
	@Override
	public void handleError(String message, int errorCode, Object... args) {
	}

	@Override
	public void handleWarning(String message, int warningCode, Object... args) {
	}

	@Override
	public void handleInfo(String message, int infoCode, Object... args) {
	}

	@Override
	public void handleEvent(int code, Object... args) {
	}

}
