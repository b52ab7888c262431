/*
 * Stand-in for the debug server's IIntegerProperty (the native server is not shipped).
 */
package com.ti.debug.genericproperties;

public interface IIntegerProperty extends IProperty {
	IIntegerProperty.IntegerValueRange getAllowedRange();
	long[] getAllowedValues();
	long getValue();
	void setValue(long value);

	/** The range an integer property allows. */
	class IntegerValueRange {
		private final long minimum;
		private final long maximum;

		public IntegerValueRange(long minimum, long maximum) {
			this.minimum = minimum;
			this.maximum = maximum;
		}

		public long getMinimumValue() {
			return minimum;
		}

		public long getMaximumValue() {
			return maximum;
		}
	}
}
