/*
 * Stand-in for the debug server's IActivityProviderServer (the native server is not shipped).
 */
package com.ti.debug.engine;

public interface IActivityProviderServer {
	IActivityProvider getActivityProvider(int index);
	int getNumActivityProviders();
	Object onActivityEnabled();
	Object onActivityProviderAdded();
	Object onActivityProviderRemoved();

	/** An operation of this object failed. */
	class ActivityProviderServerException extends RuntimeException {
		private static final long serialVersionUID = 1L;

		public ActivityProviderServerException(String message) {
			super(message);
		}
	}
}
