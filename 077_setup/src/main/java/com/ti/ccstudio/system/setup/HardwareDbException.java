package com.ti.ccstudio.system.setup;

/**
 * Signals a target database file that is missing or cannot be read.
 */
public class HardwareDbException extends Exception {

	private static final long serialVersionUID = 1L;

	public HardwareDbException(String message) {
		super(message);
	}

	public HardwareDbException(String message, Throwable cause) {
		super(message, cause);
	}
}
