package com.ti.backplane.bind;

/**
 * Result or error state of a bind or an action.
 */
public interface IStatus {
	/** Text shown to the user. */
	String getMessage();

	/** Id of the error kind, for example "file_not_found"; an empty string when there is none. */
	String getId();
}
