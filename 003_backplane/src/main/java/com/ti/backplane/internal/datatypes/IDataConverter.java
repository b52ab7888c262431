package com.ti.backplane.internal.datatypes;

import com.ti.backplane.bind.IStatus;

/**
 * Converts a value to another type; a failure goes to status[0].
 */
public interface IDataConverter {
	/**
	 * The status array must have a slot 0 for the failure.
	 */
	Object convert(Object source, IStatus[] status);
}
