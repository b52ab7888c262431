package com.ti.uia.host.decoder;

/** Target value decoder.
 * 
 *   Decodes values read from the target based on its endianess.
 */
public class TargetDecoder {
    private TargetType.Endianess endian;
    private int bitsPerChar;
    
    /** Construct a Target Decoder
     * 
     * @param endianess target endianess
     * @param bitsPerChar ByteLength 
     */
    public  TargetDecoder(TargetType.Endianess endianess, int bitsPerChar) {
        this.endian = endianess;
        this.bitsPerChar = bitsPerChar;
    }
    
    /** Takes the array of bytes provided and decodes the value based
     * 	on target endianess and byte length
     * 
     * @param valArray An array containing Minimum Addressable Units (MAUs)
     * @param offset The offset in 'valArray' from which the decode must start
     * @param count The number of MAUs to decode
     * @param signed if the decoded value is signed or not
     * @return decoded value corresponding to the passed MAU value
     */
    public long decodeMAUs(int[] valArray, int offset, int count, boolean signed) {
    	return decode(valArray, offset, count, bitsPerChar, signed);
    }
    
    /** Takes the array of bytes provided and decodes the value based
     * 	on target endianess assuming to be 8 bits per char
     * 
     * @param valArray A byte array where each byte represents 8-bits
     * @param offset The offset in 'valArray' from which the decode must start
     * @param count The number of bytes to decode
     * @param signed if the decoded value is signed or not
     * @return decoded value corresponding to the passed  
     *         value
     */
    public long decodeBytes(byte[] valArray, int offset, int count, boolean signed) {
    	// Bytes are sign-extended here; decode adds 256 back to negative values.
    	int[] arr = new int[count];
    	for (int i = 0; i < count; i++) {
    		arr[i] = valArray[offset+i];
    	}
    	return decode(arr, 0, count, 8, signed);
    }

    /**
     * Combines units most significant first; e.g. little-endian bytes 0x34 0x12 give 0x1234.
     */
    private long decode(int[] valArray, int offset, int count, int bitsPerUnit, boolean signed) {
    	long val = 0;
    	
    	if (endian == TargetType.Endianess.LITTLE) {
    		for (int i = count - 1; i >= 0; i--) {
    			long m = valArray[offset+i];
    			if (m < 0)
    				m = m + (1 << bitsPerUnit);		
    			val = (val << bitsPerUnit) + m;
    		}
    	} else if (endian == TargetType.Endianess.BIG){
    		for (int i = 0; i < count; i++) {
    			long m = valArray[offset+i];
    			if (m < 0)
    				m = m + (1 << bitsPerUnit);
    			val = (val << bitsPerUnit) + m;
    		}
    	}


    	// Sign extension is applied only up to 32 bits; wider values come back unsigned.
    	if (signed && ((count*bitsPerUnit) <= 32)) {
    		int j = 0;
    		int m;
    		if (endian == TargetType.Endianess.LITTLE)
    			m = valArray[offset + count-1];
    		else
    			m = valArray[offset];
    		if (getSign(m, bitsPerUnit) < 0) {
    			// Subtracts 2^bits when the top unit's high bit is set; e.g. 0xFFFF over 16 bits
    			// becomes -1.
    			val -= (1L << (count*bitsPerUnit));
    		}
    	}
    	return val;
    }
    
    private int getSign(long m, int bits) {
    	if (m < 0)
			return -1;
    	int mask = (1 << (bits-1));
    	if ((m & mask) != 0)
			return -1;		
		return 1;
	}   
}
