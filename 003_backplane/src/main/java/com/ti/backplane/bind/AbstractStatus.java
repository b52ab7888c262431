/*
 * Stores a status's message and id, and builds error statuses through ErrorStatus.
 */
package com.ti.backplane.bind;

import com.ti.backplane.internal.bind.ErrorStatus;

/**
 * Base of the statuses, with the factory methods for error statuses.
 */
public abstract class AbstractStatus implements IStatus {

	private final String fMessage;
	private final String fId;

	protected AbstractStatus(String message, String id) {
		fMessage = message;
		// A null id becomes an empty string, so getId and toString never meet null.
		fId = id != null ? id : "";
	}

	public static IStatus createErrorStatus(String message) {
		return new ErrorStatus(message);
	}

	public static IStatus createErrorStatus(String message, String id) {
		return new ErrorStatus(message, id);
	}

	@Override
	public String getMessage() {
		return fMessage;
	}

	@Override
	public String getId() {
		return fId;
	}

	@Override
	public String toString() {
		// Message "x" with id "" prints "x"; with id "file_not_found" it prints "file_not_found:
		// x".
		return fId.isEmpty() ? String.valueOf(fMessage) : fId + ": " + fMessage;
	}
}
