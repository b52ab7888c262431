package com.ti.ccstudio.debug.port;

import java.util.StringTokenizer;

public class TIDisassemblyUtil
{	
    /** 
     * Checks for a null string and an empty string
     * @param stringToCheck the string to check
     * @return whether the string is valid or not
     */
    public static boolean isStringValid(String stringToCheck)
    {
		if ((stringToCheck != null) && (!stringToCheck.trim().equals("")))
			return true;
		else
			return false;
    }
    
	/**
	 * Returns the number of line in the specified string
	 * @param stringToCheck the string to count lines in
	 * @return the number of lines, or 0 if the string is null or blank
	 */
	public static int getNumberOfLines(String stringToCheck)
	{
		if (!isStringValid(stringToCheck))
			return 0;
			
		// StringTokenizer treats each character of the separator as a delimiter and skips empty
		// tokens, so blank lines are not counted, and "\r\n" acts as two separate delimiters.
		StringTokenizer st = new StringTokenizer(stringToCheck, CommonConstants.NEW_LINE);
		return st.countTokens();
	}

    /**
     * Returns the line number specified in an array of string. The string should
     * be delimited by CommonConstants.NEW_LINE.  The array ranges from one to the 
     * number of lines in the string.  A value of null will be returned if the line
     * doesn't exist.
     * @param text the string to parse for lines
     * @param lineNumber the line to return
     * @return the specified line or null if it doesn't exist.
     */
    public static String getLineNumber(String text, int lineNumber)
    {
        // A null text throws NullPointerException here, unlike getNumberOfLines.
        StringTokenizer st = new StringTokenizer(text, CommonConstants.NEW_LINE);
    	String result = null;

		// Line numbers start at one; zero, negative or too large values give null. Blank lines are
		// skipped, so numbering counts only non-empty lines.
		if (st.countTokens() >= lineNumber && lineNumber > 0)
		{		
			for (int i = 1; i < lineNumber; i++)
			{
				if (st.hasMoreTokens())
				{
					st.nextToken();
				}
				else
				{
					return null;
				}
			}
			if (st.hasMoreTokens())
			{
				result = st.nextToken();
			}
        }
        return result;
    }

    /**
     * The trimmed string is expected to start with an address beginning with
     * the two characters "0x" and followed by a space.  This function can be
     * used to get an address from text contained by a line.
     * @param line the string to search for an address
     * @return the address contain in the line.  If no address was found,
     * an empty string will be returned.
     */
    public static String getAddressOfLine(String line)
    {
    	String result = "";
    	if (isStringValid(line))
    	{
    		line = line.trim();
    		// Only a line with a space after the leading token gives a result, so a bare "0x1234"
    		// returns the empty string.
    		if (line.startsWith("0x") && (line.indexOf(" ") != -1))
	    	{
    			result = line.substring(0, line.indexOf(" "));
    		}
    	}
        return result;
    }

    /**
     * The string is expected to start with a hex number, which may contain
     * ':' separators, followed by a space.
     * @param text containing the hex number followed by a space
     * @return the address 
     */
    public static long getAddress(String text)
    {    	
    	// A text without a space throws StringIndexOutOfBoundsException, and a non-hex token
    	// throws NumberFormatException; more than 16 hex digits does not fit in a long.
    	String tmp = text.substring(0, text.indexOf(" "));

    	// Separators are removed so that "0000:1234" parses as 0x00001234.
    	while(tmp.contains(":"))
    	{
    		tmp = tmp.replaceAll(":","");
    	}
    	long address = Long.parseLong(tmp, 16);

    	return address;
    }
}
