/*
 * Stand-in for the debug server's IBreakpointManager (the native server is not shipped).
 */
package com.ti.debug.engine;

public interface IBreakpointManager {
	IBreakpoint createBreakpoint(int type);
	IBreakpoint createBreakpointFromString(String data);
	IBreakpointLocation createLocation();
	String getBreakpointType(int type);
	int getNumBreakpointTypes();

	/** A breakpoint operation failed. */
	class BreakpointException extends RuntimeException {
		private static final long serialVersionUID = 1L;

		public BreakpointException(String message) {
			super(message);
		}
	}

	/** A breakpoint operation failed in a way the target expects (e.g. not allowed now). */
	class BreakpointExpectedException extends RuntimeException {
		private static final long serialVersionUID = 1L;

		public BreakpointExpectedException(String message) {
			super(message);
		}
	}
}
