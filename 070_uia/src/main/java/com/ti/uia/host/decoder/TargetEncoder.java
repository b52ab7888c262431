package com.ti.uia.host.decoder;

/** Target value encoder.
 * 
 *   Encodes values for the target based on its endianess.
 */
public class TargetEncoder {
    private TargetType.Endianess endian;
    private int bitsPerChar;
    
    /** Construct a Target Encoder
     * 
     * @param endianess target endianess
     * @param bitsPerChar ByteLength 
     */
    public  TargetEncoder(TargetType.Endianess endianess, int bitsPerChar) {
        this.endian = endianess;
        this.bitsPerChar = bitsPerChar;
    }

    /**
     * Takes an array of bytes, input value and number of bytes to encode,
     * and encodes the value(number of bytes specified) based on target endianess
     * and write it into array of bytes provided.
     * @param valArray A byte array(MAU) for input value that has to be encoded
     * @param offset The offset position in 'valArray' where encoded value must be stored
     * @param m input value that has to be encoded
     * @param count The number of MAUs
     */
    public void encodeBytes(byte[] valArray, int offset, long m, int count) {
        if (endian == TargetType.Endianess.LITTLE) 
            for (int i = 0; i < count; i++) {
            	long temp = i * 8;
            	temp = (m >> temp);
                valArray[offset+i] = (byte)(temp);
            }
        else if (endian == TargetType.Endianess.BIG)
            for (int i = 0, j = count - 1; i < count; i++, j--) {
            	// 8 is there because 8 bits per Byte
            	long temp = j * 8;
            	temp = (m >> temp);
                valArray[offset+i] = (byte)(temp); 
            }
    }
}
