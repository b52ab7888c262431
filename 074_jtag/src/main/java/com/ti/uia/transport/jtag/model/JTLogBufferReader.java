package com.ti.uia.transport.jtag.model;

import com.ti.ccstudio.debug.memoryserver.MemoryServer;
import com.ti.ccstudio.debug.memoryserver.enums.EnumDspValueType;
import com.ti.ccstudio.debug.memoryserver.enums.EnumTargetType;
import com.ti.uia.host.decoder.TargetDecoder;
import com.ti.uia.host.decoder.TargetType;
import com.ti.uia.transport.jtag.JTAGTransport;
import com.ti.uia.transport.jtag.JTTrace;
import com.ti.uia.transport.jtag.enums.EnumQueueType;

import java.io.IOException;

public class JTLogBufferReader {

	private static final long MAXEVENTSIZE = 0L;

	/**
	 * @param descriptorAdrs - address of a JTLogBuffer structure in target memory
	 */
	public JTLogBufferReader(JTAGTransport jtagTransport, JTDspTaskItem dspTaskItem, MemoryServer memoryServer, long descriptorAdrs) throws IOException {
        this.jtagTransport = jtagTransport;
        if (jtagTransport != null) {
            isRealTimeModeSupported = jtagTransport.isRealTimeModeSupported();
        }
        this.dspTaskItem = dspTaskItem;
		if (dspTaskItem != null) {
			this.dspTaskName = this.dspTaskItem.getName();
		}
		// Keeps only the low 32 bits so the address is read as unsigned, e.g. a sign-extended -4
		// becomes 0xFFFFFFFC.
		this.descriptorAdrs = descriptorAdrs & 0xFFFFFFFFL;   // correctly interpreted as UNSIGNED
		this.memoryServer = memoryServer;
		this.isSimulator = false;

		int numBitsPerMAU = 8;
		
		// The simulator flag and word size come from the target reported by the memory server,
		// which must not be null here.
		this.isSimulator = (this.memoryServer.targetHdlr.info.getTargetTypeId() == EnumTargetType.SIMULATOR);
		this.numMAUsPerWord = memoryServer.getNumMAUsPerMemoryItem(EnumDspValueType.DSP_POINTER, (short) 0);
		numBitsPerMAU = this.memoryServer.targetHdlr.info.getNumBytesPerMauInMemoryPage((short) 0) * 8;
		this.isBigEndian = false;
		TargetType.Endianess endianness = TargetType.Endianess.LITTLE;
		// The byte order of memory page 0 decides the decoder's byte order; every later decode in
		// this class goes through that decoder.
		if (this.dspTaskItem.getDspTask().isBigEndian((short)0)) {
		    this.isBigEndian = true;
		    endianness = TargetType.Endianess.BIG;
		}
		targetDecoder = new TargetDecoder(endianness, numBitsPerMAU);		
            JTTrace.logInfo("new JTQueueDescriptor at address 0x" + Long.toHexString(this.descriptorAdrs)
                      + " for " + dspTaskItem.getName()
                      + " IsBigEndian = " + Boolean.toString(this.isBigEndian), "JTQueueDescriptor constructor", null);
	}

	public void setIsBigEndian(boolean value) {
	    isBigEndian = value;
	}
	
    public boolean isBigEndian() {
        return(isBigEndian);
    }
    
	/**
	 * Read Events
	 * 
	 * @param payloadLength - Length of Payload Field - combined length of all events to be read
	 * @return numRead, or -1 if the record is not valid
	 * @throws JTEventPacketHeaderException 
	 */
	public int readEvents(int payloadLength) throws IOException, JTEventPacketHeaderException {
		
		int numBytesRead = 0;
		// [eventPktHdr] [Event Payload: payloadLength bytes] [1 extra byte]
		int sizeOfEventPktHdr = JTEventPacketHeader.length();
		// We make the numBytesNeeded large enough to avoid reallocating the byte
		// buffer too often, rounded down to a multiple of 1024
        int numBytesNeeded = ((sizeOfEventPktHdr + payloadLength + 1024 + 1) & 0xFFFFFC00);                
        
		// The buffer grows only when too small. The size is (header + payload + 1025) rounded down
		// to a multiple of 1024, which always leaves at least two spare bytes, e.g. header +
		// payload = 3000 gives 4025, rounded to 3072.
		if (numBytesNeeded > byteArray.length) {
		    // keep the first payload byte when growing the buffer
            byte lastByte = byteArray[JTEventPacketHeader.length()];
		    // The new array is zero-filled, so only the byte carried over from the old buffer
		    // survives the growth.
		    byteArray = new byte[numBytesNeeded];
                byteArray[JTEventPacketHeader.length()] = lastByte;
		}
		// The header goes at index 1, so every later offset into byteArray is shifted by one from
		// the start of the read data.
		this.eventPktHdr.writeHeader(byteArray, numBytesRead + 1);  // write eventPktHeader at position 1
		
		// A record that fails validation is reported to the caller as -1 instead of a byte count.
		boolean isDataValid = isRecordValid(sizeOfEventPktHdr, numBytesRead + 1);
		if (!isDataValid) {
			numBytesRead = -1;
		}
		if (JTTrace.IsTraceVerboseEnabled) {
			JTTrace.logVerbose("[numBytesRead = " + Integer.toString(numBytesRead), "JTQueueDescriptor.readEvents", null);
		}
    	return numBytesRead;
	}

	/** check for bad or duplicated UIA Event Packets
	 *  - Check that if numRead == bufferLength 
	 *     then each block is a proper event with good length
	 * @param offset
	 * @param numRead
	 * @return true if no bad or duplicated event packet was found
	 */
	public boolean isRecordValid(int offset, int numRead) {
		boolean result = false;
		
		result = true;
		// check for bad UIA Event Packet
		// Note: numRead should be less than the Event buffer size here
		// because the last entry is a zero-length buffer
		// OR a truncated entry
		// AND the Event Buffer is allowed to be full as long as there
		// is at least one zero-length slot available at the end.
		
		if ((queueType == EnumQueueType.EVENTPACKET_STOPMODE_TOHOST) ||
			(queueType == EnumQueueType.EVENTPACKET_RUNMODE_TOHOST))
		{
			// For event-packet queues a read that fills the whole buffer is rejected, since at
			// least one zero-length or truncated slot must remain at the end.
			if (result && numRead == bufferLengthInMAUs) {
				// it is definitely NOT OK if the WHOLE buffer was read
				result = false;
				JTTrace.logInfo("BAD UIA EVENT PACKET DATA FOUND!"
						+ " numRead=" + Long.toString(numRead) + " == bufferLength", "JTQueueDescriptor.isRecordValid", null);
			}
		}

		if (result) {
			// Now let's try to validate 4 event records that were returned
			int numEventsToCheck = 4;  // only check the first N
			// Event offsets count from the end of the packet header, so the header length is
			// subtracted before comparing against numRead.
			int eventOffset= offset;   // NOTE: the event pkt hdr is NOT at offset zero
			int eventPktHdrLength = JTEventPacketHeader.length();
			long eventSize = 0;        // length of the Nth events
			boolean isFirstEventInRecord = true;
			// At most four events are walked. Each step advances by the decoded event length, so a
			// zero or negative size stops the walk as a failure.
			while (numEventsToCheck-- > 0) {
				if ((eventOffset - eventPktHdrLength) >= numRead) break;  // quit early if the event PL is less than N events
				
				eventSize = getEventSizeAndValidate(eventOffset, isFirstEventInRecord, numRead);

				if (eventSize <= 0) {
					result = false;
					break; // failure! a bad or duplicated event packet has been found!
				}
				eventOffset += eventSize;
				isFirstEventInRecord = false;
			}
		}
		
		return(result);
	}
	
	/** get Event Size And Validate
	 * 
	 * NOTE: This event could be discarded as a duplicate - we can tell because of the isDupEvent flag.
	 * 
	 * @param offset - location in byteArray of the first byte of the event we are about to read
	 * @param isFirstEventInRecord - true for the first event of the record, used for duplicate detection
	 * @param numRead - number of bytes read
	 * @return sizeOfEvent, or -1 if the event is bad or a duplicate
	 */
	public long getEventSizeAndValidate(int offset, boolean isFirstEventInRecord, int numRead) {
		// We know we are going to run into truncated events (partial ones) so first make sure we have them all in memory
		long result = -1;
		
		int eventPktHdrLength = JTEventPacketHeader.length();
        // Decoding assumes 4-byte words regardless of the target pointer size. The saved width is
        // put back before the result is set.
        int oldNumMAUsPerWord = numMAUsPerWord;
        numMAUsPerWord = 4;

		// Decoding starts only when at least two words of this event lie inside the bytes read.
		// Otherwise the result stays -1.
		if ((offset - eventPktHdrLength + (2 * numMAUsPerWord)) < numRead) {
			
			long data1 = targetDecoder.decodeBytes(byteArray, offset, numMAUsPerWord, false);  // get Hdr Info

		    // The mask (1<<11)-1 = 0x7FF keeps 11 bits, so the length is bits 16..26.
		    long eventLength   = (data1 >> 16) & ((1<<11)-1);  // [16:26] of data1
		    // The mask (2<<15)-1 = 0xFFFF keeps the low 16 bits.
		    long eventSeqNum   = (data1 & ((2<<15)-1));        // [0:15]  of data1
		    long eventCode     = 0;
		    long tstamp1       = 0;
		    long tstamp2       = 0;
		    int numTstampWords = 0;
		    
		    // The mask (2<<4)-1 = 31 keeps 5 bits, so the type is bits 27..31.
		    int eventType = (int)((data1 >> 27) & ((2<<4)-1));      // [27:31] of data1
		    
		    switch(eventType) {		    
		    case 0:             // Event Type 0
		    case 2:             // Event Type 2
		        eventCode = targetDecoder.decodeBytes(byteArray, offset + numMAUsPerWord, numMAUsPerWord, false);  // get Event Code
		        break;
		    case 1:             // Event Type 1 - with timestamps
		    case 3:             // Event Type 3 - with timestamps
		    	// Types 1 and 3 carry two timestamp words before the event code, so four words
		    	// must be in range. If they are not, the timestamps and code stay 0 and are only
		    	// used for logging.
		    	if ((offset - eventPktHdrLength + (4 * numMAUsPerWord)) < numRead) {
							tstamp1 = targetDecoder.decodeBytes(byteArray, offset + numMAUsPerWord, numMAUsPerWord, false);  // timestampLo
							tstamp2 = targetDecoder.decodeBytes(byteArray, offset + (2 * numMAUsPerWord), numMAUsPerWord, false);  // timestampHi
							eventCode = targetDecoder.decodeBytes(byteArray, offset + (3 * numMAUsPerWord), numMAUsPerWord, false);  // get Event Code
							numTstampWords = 2;
		    	}
						break;
		    default:
		    	// Do nothing for bad Event Types 
		    	break;
		    }
			boolean isDupEvent = false;
			// check if we have a duplicate event packet. 
			long maxEventLength = 0;
			if (maxEventLength > bufferLengthInMAUs) {
				maxEventLength = bufferLengthInMAUs;  // limit the max event length to the buffer length
			}
			// Duplicate state is tracked from the first event of each record only. It is
			// overwritten for every first event, including one judged a duplicate.
			if (isFirstEventInRecord) {
				// The first event is a duplicate if its sequence number, length and the record payload length
				// all match the last read record of an event packet queue
				if ((eventLength <= maxEventLength) && (eventSeqNum == lastReadSequenceNumber) 
						&& 
						((queueType == EnumQueueType.EVENTPACKET_STOPMODE_TOHOST) ||
						 (queueType == EnumQueueType.EVENTPACKET_RUNMODE_TOHOST)) && 
						 (eventLength == lastReadEventLength) && (numRead == lastReadEventRecordPayloadLength)) 
				{
					isDupEvent = true;					
				}
				lastReadSequenceNumber = (int)eventSeqNum;
				lastReadEventLength = (int)eventLength;
				lastReadEventRecordPayloadLength = numRead;
			}
            numMAUsPerWord = oldNumMAUsPerWord;
			result = eventLength;
			// This block runs for any failed check, and also logs the first event when verbose
			// tracing is on. Only failed checks change the result.
			if ((isDupEvent) || (eventLength > maxEventLength) || (eventLength == 0) || 
					(eventLength >= bufferLengthInMAUs) || (eventType > 4) ||
					(data1 == 0) || (isFirstEventInRecord && JTTrace.IsTraceVerboseEnabled))
			{
				String firstEvent = "0x" + Long.toHexString(data1);
				String strTimestamps = "";
				if (numTstampWords > 0) {
					strTimestamps = " 0x" + Long.toHexString(tstamp1) + " 0x" + Long.toHexString(tstamp2);
				}
				firstEvent += strTimestamps + " 0x" + Long.toHexString(eventCode);
				String strEventType = Long.toString(eventType);
				String strEventLength = Long.toString(eventLength);
				String strEventSeqNum = Long.toString(eventSeqNum);
				
				if ((eventLength <= maxEventLength) && (eventLength != 0) && 
						(eventLength < bufferLengthInMAUs) && 
						(eventType <= 4) &&
						(data1 != 0))
				{
					if (isDupEvent) {
						JTTrace.logWarning("" +getLoggerName() + ": DUPLICATE UIA EVENT PACKET FROM PACKET BUFFER DISCARDED! - numRead=" + Long.toString(numRead) + " #" + strEventSeqNum + ": eventType=" + strEventType + ", length=" + strEventLength + "[" + firstEvent + "], queueLengthInMAUs = " + Long.toString(bufferLengthInMAUs), "JTQueueDescriptor.getEventSizeAndValidate", null);
						// A duplicate is discarded by returning -1, which makes isRecordValid
						// reject the whole record.
						result = -1;
					} else  if (isFirstEventInRecord) {
						if (JTTrace.IsTraceVerboseEnabled) {
							JTTrace.logVerbose("" +getLoggerName() + ": UIA Event Packet - numRead=" + Long.toString(numRead) + " #" + strEventSeqNum + ": eventType=" + strEventType + ", length=" + strEventLength + "[" + firstEvent + "], queueLengthInMAUs = " + Long.toString(bufferLengthInMAUs), "JTQueueDescriptor.getEventSizeAndValidate", null);
						}
					}
				}
				else {
					JTTrace.logError("" +getLoggerName() + ": BAD UIA EVENT PACKET DATA! - numRead=" + Long.toString(numRead)
							+ " #" + strEventSeqNum + ": eventType=" + strEventType + ", length=" + strEventLength
							+ "[" + firstEvent + "]"
							+ ", queueLengthInMAUs = " + Long.toString(bufferLengthInMAUs), "JTQueueDescriptor.getEventSizeAndValidate", null);
					result = -1;
				}
			}
		}
		return (result);
	}

	
     public void setLoggerName(String loggerName) {
	    this.loggerName = loggerName;
	}	
	
	   private String loggerName = "?";
    public String getLoggerName() {
        return loggerName;
    }

	 /** byte array for data read from target */
    private byte[] byteArray = new byte[JTEventPacketHeader.length() + 1];

    private String dspTaskName;
    private JTDspTaskItem dspTaskItem;

	private JTStreamReaderThread streamReaderThread = null;
	public JTEventPacketHeader eventPktHdr = null;

	/** analysis & configuration variables (actual) */
	private long descriptorAdrs;        // descriptorAdrs of the associated queue descriptor
	private EnumQueueType queueType;
	private int bufferLengthInMAUs;

	private int numMAUsPerWord;  	// needed for decode and calculate memory addresses

	/** duplicate detection variables */
	private long lastReadSequenceNumber;
	private long lastReadEventLength;
	private int lastReadEventRecordPayloadLength;
	
	private TargetDecoder targetDecoder;
	
	private MemoryServer memoryServer;
	private JTAGTransport jtagTransport;
 	private boolean isSimulator;
	private boolean isRealTimeModeSupported;
	private boolean isBigEndian = false;
 	
}
