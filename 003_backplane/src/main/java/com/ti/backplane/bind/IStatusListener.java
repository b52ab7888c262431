package com.ti.backplane.bind;

/**
 * Told when the status of a bind changes.
 */
public interface IStatusListener {
	/**
	 * The new status may be null; AbstractBind passes whatever was set.
	 */
	void onStatusChanged(IStatus status);
}
