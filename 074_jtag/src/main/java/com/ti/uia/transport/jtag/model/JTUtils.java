package com.ti.uia.transport.jtag.model;

import com.ti.uia.transport.jtag.JTTrace;

/**
 *
 *
 * A static class to perform many convert operations.
 * 
 *
 */
public class JTUtils {
		/**
	  * Returns the hex string representation of the argument passed in, padded
	  * to 8 digits and prefixed with '0x'.
	  * 
	  * @param number The number you want in a hex string representation.
	  * @return The number passed in as a hex string.
	  */
	 public static String get0x8HexString(long number) {
		String s;

		s = getTIHexString(number);
		
		return "0x" + s;
	 }
	
	 /**
	 * Returns the decimal string representation of the argument passed in.The
	 * string will begin with zeroes so that the string length is at least 4.
	 * 
	 * @param l
	 *            The number you want in a decimal string representation.
	 * @return The number passed in as a decimal string.
	 */
	public static String get04DecimalString(long l) {
		
		String s = Long.toString(l);
		// Only pads; longer numbers stay as they are. Example: 7 becomes "0007" and -5 becomes
		// "00-5".
		while (s.length() < 4) {
			s = "0" + s;
		}

		return s;
	}
	
	/**
	 * Returns the upper case hex string representation of the argument passed in.
	 * The string will begin with zeroes so that the string length is 8; longer
	 * strings keep their last 8 digits.
	 * 
	 * @param l
	 *            The number you want in a hex string representation.
	 * @return The number passed in as a hex string.
	 */
	public static String getTIHexString(long l) {
		String sHex;

		// Negative values give their two's complement form, for example -1 becomes FFFFFFFF after
		// the last 8 digits are kept.
		sHex = Long.toHexString(l);
		
		while(sHex.length() < 8) {
			sHex = "0" + sHex;
		}
		
		if(sHex.length() > 8 ) {
			// Keeps the low 32 bits.
			sHex = sHex.substring(sHex.length() - 8);
		}
		sHex = sHex.toUpperCase();
		
		return sHex;
	}


	 /**
	  * Takes a string like "0x12345678" or "2003679" and returns the long value in longValue[0].  This function is set up so any non-numeric
	  * character will result in an error.  This function will return true for any positive or negative value, hex or otherwise that can be
	  * represented as a long.  Anything unable to be represented as a long will return false.
	  * @param strToConvert The string to be converted to long.
	  * @param longValue The array containing the long.  Should only contain one entry.
	  * @return Returns false if an illegal character exists.  longValue[0] is left at 0 in this case.
	  */
	 public static boolean getLongFromString(String strToConvert, long[] longValue) {
		boolean result = false;
		boolean isHex;
		boolean isNegative;
		// Reset first, so a failed parse leaves 0 in the array.
		longValue[0] = 0;
		
		try{
			isHex = false;
			// A null string throws inside the try, so it is reported as an invalid entry and
			// returns false.
			String tempStr = strToConvert.toLowerCase().trim();
			
			// Check to make sure we are hex or not.
			if(tempStr.startsWith("0x")) {
				isHex = true;
				// Strip off the hex portion.
				tempStr = tempStr.substring(2,tempStr.length());
			}
			
			// do the parsing of the hex.
			if(isHex == true) {
				// "0x" with nothing after it succeeds and gives 0; so does an empty string or a
				// single "-".
				if(tempStr.length() > 0) longValue[0] = Long.parseLong(tempStr, 16);
			} else {
				// Check to see if we are negative.
				isNegative = false;
				if(tempStr.startsWith("-")) {
					isNegative = true;
					// Strip off the negative sign.
					tempStr = tempStr.substring(1,tempStr.length());
				}
				if(tempStr.length() > 0) {
					// Long.parseLong also accepts its own sign, so "--5" parses to 5.
					longValue[0] = Long.parseLong(tempStr); 
					if(isNegative) {
						// Example: "-10" gives 10, which then becomes -10.
						longValue[0] = -1 * longValue[0];
					}
				}	
			}
			
			// Our conversion was successful
			result = true;
		} catch (Exception ex) {
			String msg = strToConvert + " is not a valid entry.  Hex numbers should be in the form 0x12345678, decimal"
				+ " numbers in the form 12345678." + ex.getMessage();
			JTTrace.logException(msg, "CtrvUtilFunction.getLongFromString", ex, null);
		}
		return result;
	 }
	
	/**
	 * Walks the events in the packet, checking their sequence numbers and optionally
	 * rewriting them in the old event format.
	 * 
	 * @return The index after the last event processed.
	 */
	public static int convertEvents(IStopModeBufferOwner owner, int offset, int numBytesInPacket, byte[] byteArrayForSystemAnalyzer, int startingSequenceNum, boolean convertToOldStyleEvents) {
		int index = offset;
		int seqNum = startingSequenceNum;
		int seqField = 0;
		int expectedSeqField = 0;
		boolean ok = true;
		int numConverted = 0;
		int numErrors = 0;
		while(index < numBytesInPacket && ok) {
			long data1 = owner.getTargetDecoder().decodeBytes(byteArrayForSystemAnalyzer, index, 4, false);
			// Only the low 5 bits hold the sequence field, so sequence numbers are compared modulo
			// 32.
			seqField = (int)(data1 & 0x1F);
			int eventType = (int)((data1 >> 27) & 0x1F);
			// Example: the word 0x4014000B has type 8, length 0x14 = 20 bytes and sequence field
			// 11.
			long eventLength = (data1 >> 16) & 0x7FF;
			
			switch(eventType) {
				case 8:
				case 9:
				case 10:
					expectedSeqField = seqNum & 0x1F;
					if(expectedSeqField != seqField) {
						numErrors++;
						// If the sequence number is not expected drop the whole packet.
						ok = false;
						break;
					}
					// Fix the event.
					if(convertToOldStyleEvents) {
						// The rewrite keeps bits 11 to 26, sets event type 1 and puts the low 11
						// bits of the running sequence number in the low field.
						data1 = (data1 & 0x07FFF800L) | 0x08000000L | ((seqNum++) & 0x7FF);
						owner.getTargetEncoder().encodeBytes(byteArrayForSystemAnalyzer, index, data1, 4);
						numConverted++;
					} else {
						seqNum++;
					}
					break;
					
				case 11:
				case 12:
					// Types 11 and 12 are skipped without a sequence check and do not advance
					// seqNum.
					break;
					
				default:
					// Any other type stops the walk at the current index.
					ok = false;
					break;
			}
			
			// Adjust the index.
			if(eventLength > 0 && ok) {
				// A zero length would loop forever, so it ends the walk instead.
				index = (int)(index + eventLength);
			} else {
				ok = false;
			}
		}

		// When stopped by an error, this is the index of the event that failed.
		return index;
	}
	
	/**
	 * This digs out the sequence number from the event.
	 * 
	 * @param offset
	 * @return The sequence number found in the event.
	 */
	public static int getSequenceNumberFromEvent(IStopModeBufferOwner owner, int offset, byte[] byteArrayForSystemAnalyzer) {
		int result = 0;
		
		long data1 = owner.getTargetDecoder().decodeBytes(byteArrayForSystemAnalyzer, offset, 4, false);
		// Only the low 5 bits are returned, the same field that convertEvents compares.
		result = (int)(data1 & 0x1F);		
		
		return result;
	}

}
