package com.ti.dvt.ui.units;

/**
 * Converts time values between units: s, ms, us, ns, ps, and ticks (cycles) of a clock of known
 * frequency.
 */
public class UnitConversion
{
	/**
	 * A conversion between units that do not convert (unknown unit, no clock frequency).
	 */
	public static class ConversionException extends Exception
	{
		private static final long serialVersionUID = 1L;

		/** The text to show for the value that did not convert. */
		public final String value;

		/**
		 * @param stringValue the text to show for the value that did not convert
		 */
		public ConversionException(String message, String stringValue)
		{
			super(message);
			this.value = stringValue;
		}

		public String getStringValue()
		{
			return value;
		}
	}

	/**
	 * @return the value in toUnit
	 */
	public static double convert(double value, String fromUnit, String toUnit, double frequencyInHz) throws ConversionException
	{
		// Null units or equal names (ignoring case) return the value unchanged without checking
		// that the unit is known.
		if (fromUnit == null || toUnit == null || fromUnit.equalsIgnoreCase(toUnit))
			return value;
		// Goes through seconds: 1500 ticks at 1e6 Hz is 1500 * 1e-6 = 1.5e-3 s, and 1.5e-3 / 1e-6
		// = 1500 us.
		double seconds = value * secondsPerUnit(value, fromUnit, frequencyInHz);
		return seconds / secondsPerUnit(value, toUnit, frequencyInHz);
	}

	private static double secondsPerUnit(double value, String unit, double frequencyInHz) throws ConversionException
	{
		// Trimmed and lower-cased, so " MS " matches "ms".
		String u = unit.trim().toLowerCase();
		if (u.equals("s") || u.equals("sec"))
			return 1.0;
		if (u.equals("ms"))
			return 1e-3;
		if (u.equals("us"))
			return 1e-6;
		if (u.equals("ns"))
			return 1e-9;
		if (u.equals("ps"))
			return 1e-12;
		if (u.equals("ticks") || u.equals("cycles"))
		{
			// Ticks need a positive frequency; NaN, zero or a negative value throws.
			if (Double.isNaN(frequencyInHz) || frequencyInHz <= 0)
				throw new ConversionException("No clock frequency to convert " + unit, String.valueOf(value));
			return 1.0 / frequencyInHz;
		}
		// Carries the value's text so a caller can still show it.
		throw new ConversionException("Unknown unit " + unit, String.valueOf(value));
	}
}
