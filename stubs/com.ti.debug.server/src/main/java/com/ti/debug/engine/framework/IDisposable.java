/*
 * Stand-in for the debug server's IDisposable (the native server is not shipped).
 */
package com.ti.debug.engine.framework;

public interface IDisposable {
	void dispose();

	boolean isDisposed();

	/** Takes one more hold on the object. The simulated objects are not counted, so by default this does nothing. */
	default void acquire() {
	}

	/** Thrown when an object is used after it was disposed. */
	class DisposedObjectAccessException extends RuntimeException {
		private static final long serialVersionUID = 1L;

		public DisposedObjectAccessException(String message) {
			super(message);
		}
	}
}
