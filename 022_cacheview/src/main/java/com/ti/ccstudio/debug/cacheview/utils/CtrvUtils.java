package com.ti.ccstudio.debug.cacheview.utils;

import com.ti.ccstudio.debug.cacheview.CtrvTrace;

/**
 * This class contains general utility functions that can't be more specifically
 * placed in another utility class.
 */
public class CtrvUtils {

	/**
	 * This returns a string that contains an 8 hex digit number (long = 0x000000000 -> 0xffffffff)
	 * (padded with zeros if not enough digits, truncated to 8 digits if needed).
	 * @param value - the value to convert (typically a 32 bit address or something to compare
	 *                against a 32 bit unsigned int).
	 * @return the resultant hex digit string (including 0x).
	 */
	public static String get0x8HexString(long value) {
		// The hex digits always number exactly eight, so the result is ten characters, for example
		// 0x0000ABCD for 43981.
		final String result = CtrvUtils.getTIHexString(value);
		return "0x" + result;
	}

	/**
	 * Left-pads with zeros to at least four characters, so 7 gives 0007 while 12345 stays 12345; a
	 * negative value such as -5 gives 00-5.
	 */
	public static String get04DecimalString(long value) {
	    String result = Long.toString(value);
	    while (result.length() < 4) {
	        result = "0" + result;
	    }
	    return result;
	}

	/**
	 * This returns a string that contains an 8 hex digit number (long = 0x000000000 -> 0xffffffff)
	 * (padded with zeros if not enough digits, truncated to 8 digits if needed).
	 * @param value - the value to convert (typically a 32 bit address or something to compare
	 *                against a 32 bit unsigned int).
	 * @return the resultant hex digit string.
	 */
	public static String getTIHexString(long value) {
		// A negative long gives sixteen hex digits, and only the low eight are kept below, so -1
		// gives FFFFFFFF.
		String result = Long.toHexString(value);

		while (result.length() < 8) {
			result = "0" + result;
		}
		
		if (result.length() > 8) {
			result = result.substring(result.length() - 8);
		}

		return result.toUpperCase();
	}
	
	/**
	 * This tests an edit string to convert it to a long based on whether
	 * it starts with 0x (hex) or not.
	 * @param strToConvert - the string to convert (0x prefix means hex).
	 * @param longValue - a long[] of size 1 which will receive
	 * 					  the converted long.
	 * @return true if passed string is converted (valid), false if can't be converted.
	 */
	static public boolean getLongFromString(final String strToConvert, long[] longValue) {
		boolean result = false;
		// The output slot is zeroed first, so a false return always leaves 0 in it.
		longValue[0] = 0;
		
		try {
			boolean hex = false;
			String tempStr = strToConvert.toLowerCase().trim();
			if (tempStr.startsWith("0x")) {
				hex = true;
				tempStr = tempStr.substring(2, tempStr.length());
			}
			
			if (hex) {
				// A bare 0x prefix, or an empty string, leaves the value at 0 and still returns
				// true.
				if (tempStr.length() > 0) {
					longValue[0] = Long.parseLong(tempStr, 16);
				}
			} else {
				boolean isNegative = false;
				// The sign is handled here, so a second minus sign reaches parseLong and fails; in
				// hex mode a minus after 0x is passed on to parseLong.
				if (tempStr.startsWith("-")) {
					isNegative = true;
					tempStr = tempStr.substring(1, tempStr.length());
				}
				
				if (tempStr.length() > 0) {
					longValue[0] = Long.parseLong(tempStr);
					if (isNegative) {
						longValue[0] = (-1) * longValue[0];
					}
				}
			}
			result = true;
		} catch (final Exception ex) {
			// Any exception, including a null input, is logged and turns into a false return
			// rather than propagating.
			final String msg = (strToConvert + " is not a valid entry.  Hex numbers should be in the form 0x12345678, decimal numbers in the form 12345678." + ex.getMessage());
			CtrvTrace.logException(msg, "CtrvUtilFunction.getLongFromString", ex, null);
		}

		return result;
	}
}
