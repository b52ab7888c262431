package com.ti.uia.host.decoder;

/** Type helper.
 */
public class TargetType {
	public enum Endianess {
		LITTLE,
		BIG,
	}
	
	/** String to Endian Convertion
	 * @param str Endian as a string
	 * @return the matching endianess
	 */
    public static Endianess strToEndianess(String str) throws Exception {
    	// Case-insensitive; any other string, including empty, throws.
    	if (str.compareToIgnoreCase("big") == 0)
    		return Endianess.BIG;
    	else if (str.compareToIgnoreCase("little") == 0)
    		return Endianess.LITTLE;
    	
    	throw new Exception("Unrecognized target endianess: " + str);
    }

}
