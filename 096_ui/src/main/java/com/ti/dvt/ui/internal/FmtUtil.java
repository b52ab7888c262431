/*
 * Turns numbers into text using a format string made of a kind (DEC, HEX, BIN, SCI) and an
 * optional printf pattern after a space. The unit-aware overload converts the value to a display
 * unit first and then uses the plain formatter. A null value prints "-", a non-String format
 * prints the number's own text, and an unknown kind falls back to toString. A bad printf pattern
 * is rethrown as a ConversionException.
 */
package com.ti.dvt.ui.internal;

import java.math.BigDecimal;
import java.math.BigInteger;

import com.ti.dvt.ui.units.UnitConversion;
import com.ti.dvt.ui.views.IDataProvider;

/**
 * Display formats of numbers. A format is one of DEC, HEX, BIN or SCI, optionally followed by a
 * space and a printf pattern, e.g. "HEX %#010X" or "DEC %d".
 */
public class FmtUtil
{
	public static final String DEC = "DEC";
	public static final String HEX = "HEX";
	public static final String BIN = "BIN";
	public static final String SCI = "SCI";

	public static boolean isFloating(Object value)
	{
		return value instanceof Double || value instanceof Float || value instanceof BigDecimal;
	}

	public static boolean isIntegral(Object value)
	{
		return value instanceof Long || value instanceof Integer || value instanceof Short || value instanceof Byte
				|| value instanceof BigInteger;
	}

	/**
	 * Parses decimal, or hex with "0x".
	 */
	public static long parseLong(String text)
	{
		String s = text.trim();
		if (s.startsWith("0x") || s.startsWith("0X"))
			return Long.parseUnsignedLong(s.substring(2), 16);
		return Long.parseLong(s);
	}

	public static String format(long value, Object fmt) throws UnitConversion.ConversionException
	{
		return format(Long.valueOf(value), fmt);
	}

	public static String format(double value, double res, Object fmt) throws UnitConversion.ConversionException
	{
		// The res argument is not used. The double is formatted like any other Number.
		return format(Double.valueOf(value), fmt);
	}

	/**
	 * Formats a value of a field, first converted to the display unit when one is given.
	 */
	public static String format(Number value, String stringFormat, String displayUnit, IDataProvider.IFormat format, int fieldIndex) throws UnitConversion.ConversionException
	{
		// Conversion happens only when a display unit, a format and a field unit are all present.
		// After conversion the value is a Double, so DEC without a pattern prints its double text.
		if (displayUnit != null && displayUnit.length() > 0 && format != null)
		{
			String unit = format.getUnitName(fieldIndex);
			if (unit != null && unit.length() > 0)
			{
				double v = UnitConversion.convert(value.doubleValue(), unit, displayUnit, format.getFrequencyInHz(fieldIndex));
				return format(Double.valueOf(v), stringFormat);
			}
		}
		return format(value, stringFormat);
	}

	public static String format(double value, double res, String stringFormat, String displayUnit, IDataProvider.IFormat format, int fieldIndex) throws UnitConversion.ConversionException
	{
		return format(Double.valueOf(value), stringFormat, displayUnit, format, fieldIndex);
	}

	/**
	 * Formats a number; a format that is not a String, or none, gives the number's own text.
	 */
	public static String format(Number value, Object fmt) throws UnitConversion.ConversionException
	{
		if (value == null)
			return "-";
		if (!(fmt instanceof String))
			return value.toString();
		String f = (String) fmt;
		String pattern = null;
		String kind = f;
		int space = f.indexOf(' ');
		if (space >= 0)
		{
			kind = f.substring(0, space);
			pattern = f.substring(space + 1).trim();
			if (pattern.length() == 0)
				pattern = null;
		}
		// Integral types are never floating. A Double is always floating, so 2.0 prints as "2.0"
		// under DEC. Other Number types count as floating when they have a fraction.
		boolean floating = !isIntegral(value) && (isFloating(value) || value.doubleValue() != value.longValue());
		try
		{
			if (kind.equals(HEX))
				return pattern != null ? String.format(pattern, value.longValue()) : "0x" + Long.toHexString(value.longValue()).toUpperCase();
			if (kind.equals(BIN))
				return pattern != null ? String.format(pattern, value.longValue()) : "0b" + Long.toBinaryString(value.longValue());
			if (kind.equals(SCI))
				return String.format(pattern != null ? pattern : "%e", value.doubleValue());
			if (kind.equals(DEC))
			{
				if (pattern == null)
					return floating ? value.toString() : Long.toString(value.longValue());
				// A pattern ending in d, x, X or o is given the value as a long, with any fraction
				// truncated. Any other pattern is given a double, so "DEC %.2f" on 3 gives "3.00".
				return String.format(pattern, isIntegerPattern(pattern) ? (Object) value.longValue() : (Object) value.doubleValue());
			}
		}
		catch (java.util.IllegalFormatException e)
		{
			// Carries the bad format and the value's text so the caller can report both.
			throw new UnitConversion.ConversionException("Invalid format " + f + ": " + e.getMessage(), value.toString());
		}
		return value.toString();
	}

	private static boolean isIntegerPattern(String pattern)
	{
		char c = pattern.charAt(pattern.length() - 1);
		return c == 'd' || c == 'x' || c == 'X' || c == 'o';
	}
}
