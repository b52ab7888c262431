/*
 * Stand-in for the debug server's IActivityProvider (the native server is not shipped).
 */
package com.ti.debug.engine;

public interface IActivityProvider {
	IActivity getActivity(int index);
	int getActivityCount();
	String getName();

	/** An operation of this object failed. */
	class ActivityProviderException extends RuntimeException {
		private static final long serialVersionUID = 1L;

		public ActivityProviderException(String message) {
			super(message);
		}
	}
}
