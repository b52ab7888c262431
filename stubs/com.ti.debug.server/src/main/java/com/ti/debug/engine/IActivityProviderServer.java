/*
 * Stand-in for the debug server's IActivityProviderServer (the native server is not shipped).
 */
package com.ti.debug.engine;

import com.ti.debug.engine.events.types.IStringEvent;

public interface IActivityProviderServer {
	IActivityProvider getActivityProvider(int index);
	int getNumActivityProviders();
	IStringEvent onActivityEnabled();
	IStringEvent onActivityProviderAdded();
	IStringEvent onActivityProviderRemoved();

	/** An operation of this object failed. */
	class ActivityProviderServerException extends RuntimeException {
		private static final long serialVersionUID = 1L;

		public ActivityProviderServerException(String message) {
			super(message);
		}
	}
}
