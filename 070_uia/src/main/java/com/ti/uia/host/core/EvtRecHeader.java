/*
 * Maps a 16-byte event record header to and from four big-endian 32-bit words held in raw. read
 * copies the bytes in and calls unpack, which splits each word into fields through the masks. pack
 * does the reverse, OR-ing each field back into its word and encoding the result. Fields live in
 * the int members between calls, so setters must run before pack and read before the getters.
 */
package com.ti.uia.host.core;

import com.ti.uia.host.decoder.TargetDecoder;
import com.ti.uia.host.decoder.TargetEncoder;
import com.ti.uia.host.decoder.TargetType;

public class EvtRecHeader extends UAPacket
{
	boolean payloadLittleEndian = true;
	TargetDecoder dec;
	TargetEncoder enc;
		
	int payloadEndian = 0;
	int eventLength = 0;
	int seqNum = 0;
	int priority = 0;
	int reserved = 0;
	int loggerId = 0;
	int destAddr = 0;
	int srcAddr = 0;
	
	/**
	 * Word 0 holds the payload endian flag in bit 27 and the event length in the low 27 bits. Word
	 * 1 holds the sequence number in its top 16 bits, reserved bits 2 to 15, and priority in bits
	 * 0 and 1.
	 */
	static final int PAYLOAD_ENDIAN_MASK = 0x08000000;
	static final int EVENT_LENGTH_MASK   = 0x07FFFFFF;
	static final int SEQ_NUM_MASK        = 0xFFFF0000;
	static final int PRIORITY_MASK       = 0x00000003;
	static final int RESERVED_MASK       = 0x0000FFFC;
	static final int LOGGER_ID_MASK      = 0xFFFFFFFF;
	static final int MODULE_ID_MASK      = 0x0000FFFF;
	static final int LOGGER_DYN_MASK     = 0x80000000;
	static final int LOGGER_INST_MASK    = 0x7FFF0000;
	/**
	 * Word 3 carries the destination address in its top 16 bits and the source address in its low
	 * 16 bits. Word 2 is stored whole as the logger id.
	 */
	static final int DEST_ADDR_MASK      = 0xFFFF0000;
	static final int SRC_ADDR_MASK       = 0x0000FFFF;
	
	
	public EvtRecHeader()
	{
		super();
		
		hdrType = HDR_TYPE_EVENT_REC; // event record header type
		// raw's length fixes how many bytes read copies and pack fills, so it is set here before
		// either can run. Header words are always coded big-endian with 8-bit chars, whatever
		// payloadEndian holds.
		raw = new byte[16];		
		dec = new TargetDecoder(TargetType.Endianess.BIG,8);
		enc = new TargetEncoder(TargetType.Endianess.BIG,8);		
	}
	
/**
* read the byte array into a structured object
*
* @param data the byte array to parse
* @param offset offset into the array
* @throws AbstractMessage.IllegalMessageException on error
*/

	@Override
	public void read(byte[] data, int offset) throws AbstractMessage.IllegalMessageException
	{
		// At least raw.length bytes must remain after offset. With fewer, it throws and carries
		// the remaining count, e.g. 10 for a 26-byte array at offset 16.
		if ((data != null) && (data.length-offset >= raw.length))
		{
		  System.arraycopy(data, offset, raw, 0, raw.length);
		  unpack();
		}
		else
		{
			throw new AbstractMessage.IllegalMessageException(new AbstractMessage.IllegalSize(data.length - offset));
		}
	}	
	
    public void unpack()
	{
    	int i1,i2,i3,i4;
    	i1 = (int)dec.decodeBytes(raw, 0, 4, false);
		i2 = (int)dec.decodeBytes(raw, 4, 4, false);
		i3 = (int)dec.decodeBytes(raw, 8, 4, false);
		i4 = (int)dec.decodeBytes(raw, 12, 4, false);		
		
		payloadEndian = readVal(i1, PAYLOAD_ENDIAN_MASK);
		eventLength = readVal(i1, EVENT_LENGTH_MASK);
		
		seqNum = readVal(i2, SEQ_NUM_MASK);
		priority = readVal(i2, PRIORITY_MASK);
		reserved = readVal(i2, RESERVED_MASK);
		
		// Taken unmasked, since LOGGER_ID_MASK spans the whole word.
		loggerId = i3;
		
		destAddr = readVal(i4, DEST_ADDR_MASK);
		srcAddr = readVal(i4, SRC_ADDR_MASK);
	}
	
    public void printHeader()
	{
		System.out.println("======================================");
		System.out.println("Event Packet Header");
		System.out.println("  payloadEndian: " + payloadEndian +" eventLength: " + eventLength);
		System.out.println("  seqNum: " + seqNum + " reserved: " + reserved);
		System.out.println("  loggerId: " + loggerId);
		System.out.println("  destAddr: " + destAddr + " srcAddr: " + srcAddr);
		System.out.println("======================================");
	}
    
    /******************************************************
	 *  WRITE 
	 **************************************************************/ 

	
    void resetBuff()
    {
		for (int count = 0; count < raw.length; count++)
		  raw[count] = 0x0;	
    }
    
    int maskInt(int i, int mask)
    {
		// The AND drops any bits that overflow a field, so an oversized value cannot spill into
		// the neighbouring fields of the same word.
		return ((i << getShiftCount(mask)) & mask);
    }

    public void pack()
	{
    	int i1,i2,i3,i4;
    	
		resetBuff(); 
		
		// hdrType from UAPacket shares word 0 with the endian flag and the length.
		i1 = maskInt(this.hdrType, HDR_TYPE_MASK) |
			 maskInt(payloadEndian, PAYLOAD_ENDIAN_MASK) |
			 maskInt(eventLength, EVENT_LENGTH_MASK);
		
		i2 = maskInt(seqNum, SEQ_NUM_MASK) |
			 maskInt(priority, PRIORITY_MASK) |
			 maskInt(reserved, RESERVED_MASK);
		
		i3 = maskInt(loggerId, LOGGER_ID_MASK);
		
		i4 = maskInt(destAddr, DEST_ADDR_MASK) |
		 	 maskInt(srcAddr, SRC_ADDR_MASK) ;
		
		
		enc.encodeBytes(raw, 0, i1, 4);
		enc.encodeBytes(raw, 4, i2, 4);
		enc.encodeBytes(raw, 8, i3, 4);
		enc.encodeBytes(raw, 12, i4, 4);
	}

	/**** get/set Accessor methods ****/ 
    
    public int getEventLength() { return eventLength; }
	public void setEventLength(int l) { eventLength = l; }
	
	public int getEventSequenceCount() { return seqNum; }
	public void setEventSequenceCount(int seqNum) { this.seqNum = seqNum; }

	public int getPriority() { return priority; }
	public void setPriority(int priority) { this.priority = priority; }
	
	public int getReverved() { return reserved; }
	public void setReserved(int i) { this.reserved = i; }
	
	public int getLoggerId() {return loggerId; }
	public void setLoggerId(int i) { this.loggerId = i; }

	public int getSenderAdrs() { return srcAddr; }
	public void setSenderAdrs(int i) { this.srcAddr = i; }

	public int getDestAdrs() { return destAddr; }
	public void setDestAdrs(int i) { this.destAddr = i; }
	
	/**
	 * eventLength counts the header itself, so an eventLength of 48 leaves 32 payload bytes.
	 */
	public int getPayloadSize() { return eventLength - 16; }
	
	public TargetDecoder getDec() { return dec; }
	public TargetEncoder getEnc() { return enc; }	
}
