package com.ti.common.project.core.services;

/**
 * Interface that supports an additional callback method: handling an event.
 *
 */
public interface IServiceCallback2 extends IServiceCallback {

	/**
	 * Called when a specific event occurs.
	 *
     * @see #handleEvent(int, Object...)
	 */
	void handleEvent(int eventCode, Object... args);

}
