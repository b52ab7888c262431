package com.ti.backplane.internal.bind;

import com.ti.backplane.bind.AbstractStatus;

/**
 * An error with its message and an optional error id.
 */
public class ErrorStatus extends AbstractStatus {

	public ErrorStatus(String message) {
		// A status made without an id gets an empty id, not null.
		this(message, "");
	}

	public ErrorStatus(String message, String id) {
		super(message, id);
	}
}
