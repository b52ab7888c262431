package com.ti.uia.autostart.util;

/** General utility class for the CCS Autostart Plugin
 * @ingroup UplugUtilities
 *
 */
public class ASUtils {
    /**
     * Read the value of an XML token not within an element.
     * 
     * For example, call
     * <code>ASUtils.getTokenValue("foo", "<leftElement blah=\"two\" foo=\"One\">")</code>
     * to get <code>One</code> or call
     * <code>ASUtils.getTokenValue("blah", "<leftElement blah=\"two\" foo=\"One\">")</code>
     * to get <code>two</code>
     *  
     * @param token - the name portion of the XML name-value pair to read
     * @param contents - the string to be parsed
     * @return the value string of the XML name-value pair found between quotes,
     * or empty string if either the name-value pair was missing, its value was missing, or
     * its value was not surrounded by quotes.
     * 
     */
    public static String getTokenValue(String token, String contents) {
        String substring = "";
        String value = "";
        int indexToken, indexStartQuote, indexEndQuote;
        
        // The leading space keeps "foo" from matching inside a longer name such as "xfoo=". A
        // token at the very start of contents, or one written with spaces around '=', is not
        // found.
        indexToken = contents.indexOf(" " + token + "=");
        if (indexToken >= 0) {
            // Skip the leading space, the token name and the '=' so the search for the opening
            // quote starts right after "name=". A value written without quotes yields an empty
            // string, because the first quote found may belong to a later attribute.
            substring = contents.substring(indexToken+2+token.length());
            indexStartQuote = substring.indexOf("\"");
            if ((substring.length() > 0) && (indexStartQuote >= 0)) {
                indexEndQuote = substring.indexOf('\"',indexStartQuote+1);
                if (indexEndQuote >= 0) {
                    value = substring.substring(indexStartQuote+1,indexEndQuote);
                }
            }
        }
        return value;
    }

    /**
     * Returns "0x" plus exactly 8 uppercase hex digits, so values wider than 32 bits lose their
     * high digits.
     */
    public static String get0x8HexString(long val) {
        String hexStr = "";
        
        hexStr = ASUtils.getTIHexString(val);
        hexStr = "0x" + hexStr;
        return hexStr;
    }
    public static String getMaskedHexString(long val, long mask){
        String hexStr = "";
        int maskedHexStrLength = 0;  // desired length of the masked hex string (e.g. 8, 12, 16)
        int maskedBitCtr, remainder; // number of valid bits in the mask, remainder bits
        
        // masked hex string
        hexStr = Long.toHexString(val&mask);

        // calculate the output length
        maskedBitCtr = 0;
        remainder = 0;
        if (mask != -1L) {
            // A mask with its sign bit set is negative, so this loop never runs and the length
            // stays 0. Only -1 is handled below; other negative masks produce just "0x".
            while (mask > 0) {
                maskedBitCtr++;
                mask>>=1;
                // Each 4 bits of mask width adds one hex digit. For example, a mask of 0xFFF has
                // 12 bits and gives 3 digits, and 0x1FFF has 13 bits and gives 4.
                remainder++;
                if (remainder == 4) {
                    remainder = 0;
                    maskedHexStrLength++;
                }
            }
            if (remainder > 0) { // include any leftover bits
                maskedHexStrLength++;
            }
        }else {  // special case - all the bits
            maskedHexStrLength = 16;
            remainder = 0;
        }
        
        // adjust length of output string by prepending leading zeros or trimming as needed
        while (hexStr.length() < maskedHexStrLength) {
            hexStr = "0" + hexStr;
        }
        
        if(hexStr.length() > maskedHexStrLength) {
            // Keep the low-order digits. The masked value can be wider than the digit count when
            // the mask has holes below its top bit.
            hexStr = hexStr.substring(hexStr.length() - maskedHexStrLength, hexStr.length());
        }
        
        hexStr = "0x" + hexStr.toUpperCase();
        return hexStr;
    }
    
    /** Convert a long value to a TI-style hex string: 
     *  uppercase, without 0x prefix, and 0 prefixed (or trimmed) to get the total
     *  number of digits to 8.
     * @param val
     * @return String with value in hex in the 8 digits of width. e.g.
     * val = 550 returns 00000226
     */
    public static String getTIHexString(long val) {
        String hexStr = "";
        
        hexStr = Long.toHexString(val); // hex without 0x
 
        // Pad to exactly 8 digits, which matches a 32-bit address. For example, 550 gives "226"
        // and then "00000226".
        while (hexStr.length() < 8) {
            hexStr = "0" + hexStr;
        }
        // A negative or wider-than-32-bit value produces up to 16 digits; only the low 32 bits are
        // kept. For example, -1 gives "FFFFFFFF".
        if(hexStr.length() > 8) {
            hexStr = hexStr.substring(hexStr.length() - 8, hexStr.length());
        }
        hexStr = hexStr.toUpperCase();
        return hexStr;
    }
    
    /** Convert a string to a long value.  Recognize a string that starts with 0x to be
     * a hex number, or interpret the string to be a decimal integer value otherwise.
     * Gracefully handle an error in the string being converted, returning
     * 0 in the longValue if the string is recognized to be invalid.  
     * @param strToConvert - string to be converted to a Long value including negative/positive decimal
     * integer value or a hexadecimal value with the "0x" prefix.
     * @param longValue - reference to a long value that is to be updated with the returned
     * integer value.  
     * @return - true if the conversion was successful, then longValue holds the converted value.
     * If unsuccessful, then the long value is set to 0 and the method returns false.
     */
    public static boolean getLongFromString(String strToConvert, long[] longValue) {
        boolean retValue = false;
        boolean isHex = false;
        boolean isNegative = false;
        String tempStr;
        
        // Clear the result first so that every failure path leaves 0, as the contract promises.
        longValue[0] = 0;
        
        try {
            tempStr = strToConvert.toLowerCase().trim();
            if (tempStr.startsWith("0x")) {
                isHex = true;
                // strip off the 0x
                tempStr = tempStr.substring(2,tempStr.length());
            }// isHex
            
            if (isHex) {
                // A bare "0x", an empty string or a string of only "-" skips parsing but still
                // returns true with the value 0.
                if (tempStr.length() > 0) {
                    longValue[0] = Long.parseLong(tempStr, 16); 
                }
            }else { // decimal
                if (tempStr.startsWith("-")) {
                    isNegative = true;
                    // The sign is removed before parsing, so "--5" fails in parseLong.
                    // "-9223372036854775808" also fails, because its magnitude overflows a long
                    // before it can be negated.
                    tempStr = tempStr.substring(1,tempStr.length());
                }
                if (tempStr.length() > 0) {
                    longValue[0] = Long.parseLong(tempStr);
                    // restore the negative sign
                    if (isNegative) {
                        longValue[0] = -1 * longValue[0];
                    }
                }
            }
            retValue = true;
        }catch (Exception e) {
            // at this point, the longValue returned is 0.  
        }
        
        return retValue;
    } // getLongFromString
}
