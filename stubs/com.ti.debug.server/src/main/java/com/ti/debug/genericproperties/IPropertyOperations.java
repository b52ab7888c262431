/*
 * Stand-in for the debug server's IPropertyOperations (the native server is not shipped).
 */
package com.ti.debug.genericproperties;

public interface IPropertyOperations {
	IProperties getProperties();
	void setProperties(IProperties properties);

	/** An operation of this object failed. */
	class PropertyException extends RuntimeException {
		private static final long serialVersionUID = 1L;

		public PropertyException(String message) {
			super(message);
		}
	}
}
