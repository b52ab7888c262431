package com.ti.ccstudio.lerm.model;

import java.text.DecimalFormat;

public class NumericParser 
{
	/**
	 * Parses the value string based on radix for the format.
	 * @param value The value to parse to long.
	 * @param parseAsFmt The format to parse the value as.
	 * @return long value for String value.
	 * @throws Exception If cannot be parsed as the format basically.
	 */
	public static long toLong(String value, String parseAsFmt) throws Exception
	{
		// A null format is parsed as decimal.
		if(parseAsFmt==null || parseAsFmt.equals("DECIMAL.Format"))
		{
			return Long.parseLong(value);			
		}
		else if(parseAsFmt.equals("BINARY.Format"))
		{
			return Long.parseLong(value, 2);			
		}        
		else if(parseAsFmt.equals("OCTAL.Format"))
		{
			return Long.parseLong(value, 8);			
		}
		else if(parseAsFmt.equals("Float Scientific"))
		{
			// Long.parseLong fails if the formatted number keeps a fraction, so only whole values
			// parse; the call throws for anything else.
			DecimalFormat formatter = new DecimalFormat("####.#######"); //$NON-NLS-1$
			return Long.parseLong(formatter.format(Double.parseDouble(value)));			
		}        
		else if(parseAsFmt.equals("HEX.Format"))
		{
			// Strip leading 0x, Long.parseLong does not accept it
			if(value != null && ( value.startsWith("0x") || value.startsWith("0X")))
			{
				// Only a leading 0x or 0X is removed; a sign before it is not handled.
				return Long.parseLong(value.substring(2), 16);
			}
			else
			{
				return Long.parseLong(value, 16);
			}
		}        
		else
		{
			// Unknown format names are rejected with a localized message.
			throw new Exception(ExtMsg.NumericParser_UnknownFormat);
		}
	}
}
