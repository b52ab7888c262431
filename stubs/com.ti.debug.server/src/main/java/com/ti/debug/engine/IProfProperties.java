/*
 * Stand-in for the debug server's IProfProperties (the native server is not shipped).
 */
package com.ti.debug.engine;

public interface IProfProperties {
	IProfProperties.PropertyKeyValuePair[] readProperty(String key, short page);

	/** An operation of this object failed. */
	class ProfPropertiesException extends RuntimeException {
		private static final long serialVersionUID = 1L;

		public ProfPropertiesException(String message) {
			super(message);
		}
	}

	/** One key and its value. */
	class PropertyKeyValuePair {
		public final String key;
		public final String value;

		public PropertyKeyValuePair(String key, String value) {
			this.key = key;
			this.value = value;
		}

		public String getPropertyKeyName() {
			return key;
		}

		public String getPropertyValue() {
			return value;
		}
	}
}
