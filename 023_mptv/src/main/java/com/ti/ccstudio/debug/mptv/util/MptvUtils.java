package com.ti.ccstudio.debug.mptv.util;

import com.ti.ccstudio.debug.mptv.MptvTrace;

/**
 * This class is a generic class and contains common, stateless functions.
 *
 */

public class MptvUtils
{

    /**
     * get the 0x hex format of the hex value.
     *
     * @param hexValue
     *            - the value of a hex value max of sizeof(long)
     * @return the formated string.
     */

    public static String get0x8HexString(long hexValue)
    {
        // For example, 0x1234 gives "0x00001234".
        String strValue = getTIHexString(hexValue);
        strValue = "0x" + strValue;
        return strValue;

    }

    public static String getTIHexString(long hexValue)
    {
        String strValue = Long.toHexString(hexValue);

        // Pads to exactly 8 digits; for example 0xABC becomes "00000ABC".
        while(strValue.length() < 8)
        {
            strValue = "0" + strValue;

        }

        // keep only the lowest 8 hex digits
        if(strValue.length() > 8)
        {
            // Values wider than 32 bits are truncated; for example 0x123456789 gives "23456789".
            // Negative values keep only their low 32 bits, so -1 gives "FFFFFFFF".
            strValue = strValue.substring(strValue.length() - 8);
        }
        return strValue.toUpperCase();
    }

    /**
     * converts a string entry into a long value.
     *
     * @param strToConvert
     *            string to convert
     * @param longValue
     *            - receives the converted value in its first element
     * @return true for successful conversion, false for parsing or incorrect string entry.
     */
    public static boolean getLongFromString(String strToConvert, long[] longValue)
    {
        // longValue must be non-null with at least one element; it is reset to 0 first, so a
        // failed parse leaves 0 there.
        boolean result = false;
        longValue[0] = 0;

        try
        {
            boolean isHexFormat = false; // assume decimal format.
            String tempStr = strToConvert.toLowerCase().trim();
            // The prefix is checked after lower-casing, so "0X1F" is also read as hex.
            if(tempStr.startsWith("0x"))
            {
                isHexFormat = true;
                tempStr = tempStr.substring(2, tempStr.length());
            }
            if(isHexFormat)
            {
                // A bare "0x" or an empty string is accepted as 0 and still returns true.
                if(tempStr.length() > 0)
                    longValue[0] = Long.parseLong(tempStr, 16);
            }
            else
            {
                // The minus sign is stripped and reapplied here, so "-10" gives -10 while a hex
                // value such as "0x-1" is rejected by the parser.
                boolean isNegativeNumber = false;
                if(tempStr.startsWith("-"))
                {
                    isNegativeNumber = true;
                    tempStr = tempStr.substring(1, tempStr.length());
                }

                if(tempStr.length() > 0)
                {
                    longValue[0] = Long.parseLong(tempStr);
                    if(isNegativeNumber)
                        longValue[0] *= -1;
                }
            }

            result = true; // success!
        }
        // if the string is a non-number or the parsing failed then an exception is thrown, the error message is
        // printed and false is returned.
        catch(Exception ex)
        {
            // A null input lands here too, because toLowerCase throws; the message then begins
            // with "null".
            String msg = strToConvert +
                    " is not a valid entry.  Hex numbers should be in the form 0x12345678, decimal numbers in the form 12345678." +
                    ex.getMessage();
            MptvTrace.logException(msg, "MptvUtilFunction.getLongFromString", ex, null);
        }
        return result;
    }
}
