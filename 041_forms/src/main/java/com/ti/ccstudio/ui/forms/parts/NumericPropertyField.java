package com.ti.ccstudio.ui.forms.parts;

/**
 * A text field for a number between a minimum and a maximum value; values the provider adjusts
 * are reported to the user.
 */
public class NumericPropertyField extends TextPropertyField {

	/** The smallest value */
	protected long minValue;

	/** The largest value */
	protected long maxValue;

	public NumericPropertyField(Object id, IStringPropertyDataProvider dataProvider, long minValue, long maxValue) {
		super(id, dataProvider);
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	/**
	 * @return the value as "0x" followed by its hexadecimal digits
	 */
	public static String toHexString(long value) {
		// Long.toHexString treats the value as unsigned. For example, 255 gives "0xff" and -1
		// gives "0xffffffffffffffff".
		return "0x" + Long.toHexString(value); //$NON-NLS-1$
	}
}
