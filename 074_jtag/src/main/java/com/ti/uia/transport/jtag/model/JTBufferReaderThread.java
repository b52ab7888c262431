/*
 * Pulls a snapshot of a target's event buffer through the owner, rebuilds its events in
 * oldest-to-newest order behind a host-side packet header, and writes the result to this
 * endpoint's receiver stream and to the master receiver. The constructor starts a BufferReader
 * thread at once. Its run method asks the owner for instance state and raw buffer bytes, then uses
 * the outer offset helpers (write pointer, packet length, forward and backward event walks) to
 * find where the wrapped-around oldest events begin and where the newest end. The reader shares
 * the outer object's cached receiver streams and its cancel and dispose flags, and disposes the
 * outer object when run ends. Event headers are 32-bit words holding a 5-bit type, an 11-bit
 * length, an 11-bit previous-event length and a 5-bit sequence number.
 */
package com.ti.uia.transport.jtag.model;

import com.ti.uia.host.core.ITransportAdaptor;
import com.ti.uia.host.decoder.TargetType;
import com.ti.uia.transport.jtag.IDisposable;
import com.ti.uia.transport.jtag.JTAGTransport;
import com.ti.uia.transport.jtag.JTTrace;

import java.io.IOException;

/**
 * Reads a stop-mode circular buffer in the target.
 */
public class JTBufferReaderThread implements IDisposable {

  /**
   * Returns the BufferReader that the constructor created and started; the field is never
   * reassigned afterwards.
   */
  public BufferReader getThread() {
    return bufferReaderThread;
  }

  private BufferReader bufferReaderThread = null;
  /**
   * Supplies the buffer bytes, pointers, target header length and sequence numbers that every
   * offset helper below reads; the BufferReader holds the same object.
   */
  private IStopModeBufferOwner owner;
  /**
   * Task item whose running state gates the read loop and whose memory server receives the
   * end-of-refresh call.
   */
  private JTDspTaskItem dspTaskItem;
  /**
   * Captured from the owner at construction; selects the byte order getEventHeader uses to
   * assemble header words.
   */
  private TargetType.Endianess endianness;

  /**
   * The output stream for this target endpoint. It is owned by
   * another class and, thus, is not disposed here.
   */
  private ITransportAdaptor.TransportOutputStream receiverEndpoint; 

  /**
   * The output stream to the master endpoint. It is owned by
   * another class and, thus, is not disposed here.
   */
  private ITransportAdaptor.TransportOutputStream receiverMaster;

  /**
   * @param refreshToken - memory server token used to ensure memory server sync.
   */
  public JTBufferReaderThread(IStopModeBufferOwner owner, JTDspTaskItem dspTaskItem, Object refreshToken) {
    this.owner = owner;
    this.dspTaskItem = dspTaskItem;

    // Endianness is set before the thread starts because the reader's helpers use it immediately.
    endianness = owner.getEndianness();

    // The thread starts inside the constructor, so run may execute before the caller receives this
    // object; owner, dspTaskItem and endianness are all assigned above, while the receiver streams
    // start null and are looked up lazily.
    bufferReaderThread = new BufferReader(owner, refreshToken);
    bufferReaderThread.start();

  }

  /**
   * Reads a circular buffer in a target. 
   *
   */
  class BufferReader extends Thread {

    private final IStopModeBufferOwner owner;
    private final Object refreshToken;

    public BufferReader(IStopModeBufferOwner owner, Object refreshToken) {
      
      // name the thread for debugging.
      super("UIAJtagTransport.BufferReader: " + owner.getName());
      
      this.owner = owner;
      this.refreshToken = refreshToken;

      // Sets normal priority explicitly instead of inheriting the creating thread's priority.
      setPriority(Thread.NORM_PRIORITY);
    }
    
    /**
     * Counts event headers from offset in the assembled packet. Each 4-byte header is decoded with
     * the owner's target decoder; the type comes from bits 27-31 and the length from bits 16-26,
     * and index steps by that length. Counting stops at the first header whose type is outside 0-3
     * and 8-12 or whose length is zero, or once index reaches numBytesInPacket. Example: headers
     * of 16 and 24 bytes followed by a zero-length header give 2.
     */
    private int countEvents(int offset, int numBytesInPacket, byte[] byteArrayForSystemAnalyzer) {
      int numEvents = 0;
      int index = offset;
      boolean ok = true;
      
      // walks the events forward from offset until an invalid header is found.
      while ( index < numBytesInPacket && ok ) {
        int eventType = -1;
        int eventLength = 0;
        
        // get the 4 bytes for the header.
        long data1 = owner.getTargetDecoder().decodeBytes(byteArrayForSystemAnalyzer, index, 4, false);
        // get the type & length of the event.
        eventType   = (int)((data1 >> 27L) & 0x1fL);
        eventLength = (int)((data1 >> 16L) & 0x7ffL);
        // 0==Reserved, 1==New Timestamp, 2=New Timestamp, 3=Logger Destination
        // 8==Reserved, 9==Log Event, 10==Log Event + 8 bit Timestamp, 11==LogEvent + 16 bit Timestamp, 12==LogEvent + Future New Timestamp
        switch(eventType) {
        case 0: // Reserved
        case 1: // New Timestamp
        case 2: // New Timestamp
        case 3: // Logger Destination
        case 8: // Reserved
        case 9: // Log Event
        case 10: // Log Event + 8 Bit Timestamp
        case 11: // Log Event + 16 Bit Timestamp
        case 12: // Log Event + Future New Timestamp
          if( eventLength > 0 ) {
            ok = true;
            // determine the new index
            numEvents++;
            index += eventLength;
          } else {
            ok =false;
          }
          break;
        default:
          ok = false;
        }
        
      }// end while ( index < numBytesInPacket && ok )
      return numEvents;
    }

    /**
     * Reads a target's circular buffer for events and sends
     * the events to the uploaders - System Analyzer.
     */
    @Override
    public void run() {


 
      byte[] byteArrayFromTarget = null; 
      
      // Read once, so later changes to JTListOfQueues.isOK are not seen here; the loop also clears
      // this local to end itself.
      boolean isOK  = JTListOfQueues.isOK; // for convenience
      int targetEndpointId = owner.getTargetEndpointId();
      byte[] byteArrayForSystemAnalyzer = null;
      
      JTQueueDescriptor qd = owner.getQueueDescriptor();
      JTEventPacketHeader eventPktHdr = null;
      // The packet header object is built once per thread; for each packet, only its sequence
      // numbers are updated before it is written.
      if (qd != null) { // used for queues
        eventPktHdr = new JTEventPacketHeader(dspTaskItem, owner.getQueueDescriptor(),
            targetEndpointId, 
            owner.getPacketSequenceNumber());
      } else { // used for LoggerMin
        eventPktHdr = new JTEventPacketHeader(dspTaskItem,
            targetEndpointId, owner.getPacketSequenceNumber());
      }
      
      try {
        // Besides the cancel and dispose flags, the loop runs only while the task item reports not
        // running. Every pass ends in a break, so only the receiver-not-ready retry below runs it
        // again.
        while (isOK // not an error     
            && !isCanceled()   // not canceled.
            && !isDisposed()    // thread isn't disposed
            && !owner.isDisposed()
            && owner.getJTAGTransport() != null
            && !owner.getJTAGTransport().isDisposed()
            && !isCanceled()
            && !dspTaskItem.isRunning()         // dspTaskItem or Runner threads may have been stopped.
            && !isCanceled()) {

          if( JTTrace.IsTraceVerboseEnabled && dspTaskItem != null && dspTaskItem.getDspTask() != null ){
            JTTrace.logVerbose(dspTaskItem.getDspTask().getName() +   ": Reading LoggerMin: [Seq#" + 
                eventPktHdr.getPacketSeqNum(),  
                "JTBufferReaderThread.BufferReader.run", null);
          }
 
          boolean haveNewEvents = false;

          // The endpoint stream is looked up by the decimal string of the target endpoint id and
          // cached in the outer field. The lookup repeats on each pass while the field is still
          // null.
          if ( receiverEndpoint == null ) {
            // get the emulation uploader stream for this target endpointId.
            JTAGTransport jtagTransport = owner.getJTAGTransport();
            if ( !jtagTransport.receiversByEndpointId.isEmpty()) {
              receiverEndpoint = jtagTransport.receiversByEndpointId.get(Integer.toString(targetEndpointId));
            }
          }
          // The master receiver is registered under the key for id -1.
          if ( receiverMaster == null ) {
            // get the uploader stream for the master server
            receiverMaster = owner.getJTAGTransport().receiversByEndpointId.get(Integer.toString(-1));
          }

          if ( owner.isDisposed() ) {
            break;// owner is disposed
          }
          // Nothing is read or sent unless the owner reports new events. Otherwise the pass ends
          // at the final break without ending the refresh cycle.
          haveNewEvents = owner.readInstanceState();
          if (haveNewEvents) {

            boolean readBufferOK = false;
            
            // If reading the buffer fails, no packet is built, but the refresh cycle is still
            // ended below.
            readBufferOK = owner.readBuffer();
            if (readBufferOK) {

              // The offsets below are byte offsets into byteArrayFromTarget, which starts with the
              // target's own packet header of getTargetEventPktHdrLength bytes.
              long writePtrOffset = 0;
              long numBytesAtStartOfPacket = 0;
              long numBytesAtEndOfPacket = 0;
              // A single-element array, so the walk helpers can return an event count alongside
              // their offset.
              int[] numEvents = new int[1];
              numEvents[0] = 0;
              int numEventsAtEndOfPacket = 0;
              int numEventsAtStartOfPacket = 0;
              long offsetToOldestEvent = 0;
              long packetLength = 0;
              int i = 0; // used in for loops.
              
              byteArrayFromTarget = owner.getByteArrayFromTarget();

              try {
                int sequenceNumberForFirstEvent = (int) owner.getFirstEventSequenceNumber();
                
                if (owner.isLoggerMin()) {

                  // get the offset to the end of the newest event. Check for loop around.
                  writePtrOffset =getWritePtrOffset();
                  packetLength = getPacketLengthInBytes();
                  
                  getOffsetToEndOfNewestEvent(writePtrOffset, numEvents);
                  numEventsAtStartOfPacket = numEvents[0];
                   
                  // First sequence number of the start part. Example: an owner first sequence of
                  // 50 with 5 events counted gives 50 + 1 - 5 = 46.
                  sequenceNumberForFirstEvent = sequenceNumberForFirstEvent + 1 - numEventsAtStartOfPacket; 

                  
                } else { // not LoggerMin

                  // Suppose there is no queue descriptor and the owner is not LoggerMin, or the
                  // queue type matches neither case. Then writePtrOffset and packetLength stay 0,
                  // the packet would hold only its header, and nothing is sent.
                  if ( qd != null ) { // used for queue
                    // based on the queue type, get the number of bytes to System_Analyzer.
                    switch(qd.getQueueType()) {
                                          
                      // Run-mode packets: the end of the newest event is found by walking forward
                      // from the target header.
                      case EVENTPACKET_RUNMODE_TOHOST: 
                      
                        // get the offset to the newest event
                        writePtrOffset = getOffsetToEndOfNewestEvent(byteArrayFromTarget.length, numEvents);
                        numEventsAtStartOfPacket = numEvents[0];
                        packetLength = getPacketLengthInBytes();
                        break;   
                      // Stop-mode packets: the write pointer gives the end of the newest data.
                      case EVENTPACKET_STOPMODE_TOHOST: 
                        // include all bytes in the buffer.
                        writePtrOffset = getWritePtrOffset();
                        packetLength = getPacketLengthInBytes();
                        break;   
                      default:
                        break;
                    }

                  } // end if (qd != null) // used for queue

                }
                              
                // The backward walk expects a zero-length header at offset packetLength. A nonzero
                // result means wrapped-around older events lie between that offset and
                // packetLength. Example: packetLength 200 with a valid chain back to 156 gives 44
                // tail bytes.
                if ( packetLength != 0L) {
                  numEvents[0] = 0;
                  offsetToOldestEvent = getOffsetToOldestEvent(packetLength, numEvents); // offset if loop around occurred.
                  if (offsetToOldestEvent > 0L) {
                    numBytesAtEndOfPacket = packetLength - offsetToOldestEvent;
                    numEventsAtEndOfPacket = numEvents[0];
                  }
                }
                
                // guarantee that the numBytesAtStartOfPacket is >= 0;
                if ( writePtrOffset > owner.getTargetEventPktHdrLength() ) {
                  numBytesAtStartOfPacket += (writePtrOffset - owner.getTargetEventPktHdrLength());
                }
                
                // If the end and the start of the packet cover the same bytes,
                // or together exceed the buffer read from the target, the
                // bytes at the end of the packet are dropped.
                if (    (   numBytesAtStartOfPacket == numBytesAtEndOfPacket
                         && numBytesAtEndOfPacket   == (packetLength - owner.getTargetEventPktHdrLength())
                        )
                    ||
                        (numBytesAtStartOfPacket +   numBytesAtEndOfPacket + owner.getTargetEventPktHdrLength()) > byteArrayFromTarget.length     ) {
                  numBytesAtEndOfPacket = 0;
                
                }

                // The assembled size is the host JTEventPacketHeader length plus the tail and
                // start parts; in the example, header length + 44 + 40.
                int numBytesInPacketForSA = (int)(numBytesAtStartOfPacket + numBytesAtEndOfPacket) + JTEventPacketHeader.length(); 
                
                try { // used to capture unexpected exceptions
                                                      
                 // A packet is built and sent only when at least one event byte follows the
                 // header.
                 if  (numBytesInPacketForSA > JTEventPacketHeader.length()) {                  
 
                          byteArrayForSystemAnalyzer = new byte[numBytesInPacketForSA];
                    
                  // first copy the oldest events from the end of the buffer.
                  if ( numBytesAtEndOfPacket > 0 ) {
                    for( i = 0; i < numBytesAtEndOfPacket; i++ ) {
                      byte value =  byteArrayFromTarget[ (int)offsetToOldestEvent + i];                                                          
                      byteArrayForSystemAnalyzer[JTEventPacketHeader.length() + i] = value;
                    }
                  }

                  // skip the header.
                  int numBytesToRead =  (int)(writePtrOffset - owner.getTargetEventPktHdrLength());
                  if ( numBytesToRead > (byteArrayFromTarget.length - owner.getTargetEventPktHdrLength()) ) {
                    numBytesToRead = byteArrayFromTarget.length - owner.getTargetEventPktHdrLength();
                  }

                  if ( writePtrOffset > owner.getTargetEventPktHdrLength() ) {
                    for( i = 0; i < numBytesToRead ; i++) {                              
                      byte value = byteArrayFromTarget[ i + owner.getTargetEventPktHdrLength()];                                                          
                      // Start bytes follow the tail bytes. In the example, target bytes 8 to 47
                      // land from header length + 44 onward.
                      byteArrayForSystemAnalyzer[(int)(i + JTEventPacketHeader.length() + numBytesAtEndOfPacket)] = value;              
                    }
                  }


                  // 
                  // write the packet to a stream.
                  //
                  
                  int packetSequenceNum = owner.getPacketSequenceNumber();

                  // Sequence number taken from the first assembled event. It is used to correct
                  // the computed value, and only the low 5 bits are compared, matching the 5-bit
                  // header field.
                  int actualEventSequenceNum = JTUtils.getSequenceNumberFromEvent(owner, JTEventPacketHeader.length(), byteArrayForSystemAnalyzer);
                  
                  // Tail events come before the start part, so the first sequence number moves
                  // back by their count: 46 with 3 tail events becomes 43.
                  if (numEventsAtEndOfPacket > 0) {
                    sequenceNumberForFirstEvent = sequenceNumberForFirstEvent - numEventsAtEndOfPacket;
                  }
                  
                  if ( (sequenceNumberForFirstEvent & 0x1f) != (actualEventSequenceNum & 0x1f) ) {
                    if ( owner.isLoggerMin() ) {
                      // For LoggerMin, the expected first number is recomputed from the events
                      // actually present in the payload: an owner first sequence of 50 and 8
                      // events found give 43.
                      long numEventsFound = countEvents( JTEventPacketHeader.length(), byteArrayForSystemAnalyzer.length, byteArrayForSystemAnalyzer);
                      long expectedFirstSeqNum = owner.getFirstEventSequenceNumber() + 1 - numEventsFound;
                      if (expectedFirstSeqNum != sequenceNumberForFirstEvent) {
                        boolean match = (expectedFirstSeqNum & 0x1f) == (actualEventSequenceNum & 0x1f);
                        if (match) {
                          sequenceNumberForFirstEvent = (int)expectedFirstSeqNum;                   
                        } else {
                          // Otherwise the upper bits of the expected number are kept and the low 5
                          // bits come from the event: expected 66 and actual 5 give 64 | 5 = 69.
                          sequenceNumberForFirstEvent = (int)((expectedFirstSeqNum & 0xffffffe0L) | (actualEventSequenceNum & 0x1f));
                        }
                      }
                    } else {
                      // Non-LoggerMin packets just splice in the event's low 5 bits: 100 with
                      // actual 7 becomes 96 | 7 = 103.
                      sequenceNumberForFirstEvent = (sequenceNumberForFirstEvent & 0xffffffe0) | (actualEventSequenceNum & 0x1f);
                    }
                  }
                  // write uploader information hdr to queue byte array
                  try {            
                    eventPktHdr.setFirstEventSeqNum(sequenceNumberForFirstEvent);
                    eventPktHdr.setPacketSeqNum(packetSequenceNum);
                    // The header goes at the front of the array with the payload length, which is
                    // the total minus the header size. A header exception is only printed, and the
                    // packet is still sent.
                    eventPktHdr.writeHeader(byteArrayForSystemAnalyzer,
                        numBytesInPacketForSA - JTEventPacketHeader.length());
                  } catch (JTEventPacketHeaderException e) {
                    e.printStackTrace();
                  }
                  boolean enableEventConversion = false;
                  if ( enableEventConversion ) {
                    JTUtils.convertEvents(owner, 
                        JTEventPacketHeader.length(),
                        numBytesInPacketForSA,
                        byteArrayForSystemAnalyzer,
                        sequenceNumberForFirstEvent,
                        true);
                  }
                  // send bytearray to System Analyzer using streams
                  if( owner.getJTAGTransport() != null &&  !owner.getJTAGTransport().isDisposed() ) {
                    
                    // If the endpoint stream is missing, not ready or not connected, the thread
                    // sleeps 100 ms and restarts the loop. That pass reads the target state and
                    // buffer again before retrying.
                    if (receiverEndpoint == null 
                        || !receiverEndpoint.isReady()
                        || !owner.getJTAGTransport().isEndpointIsConnected()) {
                      try {
                        final long receiverSleepMillis = 100L;
                        Thread.sleep(receiverSleepMillis);
                        if (isOK
                            && !isCanceled()   // not canceled.
                            && !isDisposed()    // thread isn't disposed
                            && !owner.isDisposed()) {
                          continue;
                        }
                        break;
                      } catch (InterruptedException e) {
                        // An interrupt clears isOK, so neither stream below is written and the
                        // refresh is not ended; if the reader was canceled, the loop is left at
                        // once.
                        isOK = false;
                        if (isCanceled()) {
                          break;
                        }
                      }
                    }
                    if (receiverEndpoint != null 
                        && isOK // not an error     
                        && !isCanceled()   // not canceled.
                        && !isDisposed()    // thread isn't disposed
                        && !owner.isDisposed()) {

                      try {
                        // Locks the shared stream, so this packet is written as one block with
                        // respect to other code that locks the same stream object.
                        synchronized (receiverEndpoint) {
                          // write this LoggerMin Buffer to it's dedicated endpoint.
                          receiverEndpoint.write(byteArrayForSystemAnalyzer, 0, numBytesInPacketForSA);                        
                          if( JTTrace.IsTraceVerboseEnabled ){
                            JTTrace.logVerbose(dspTaskItem.getDspTask().getName() +   ": Wrote LoggerMin Buffer [Seq#" + 
                              eventPktHdr.getPacketSeqNum(),  
                              "JTBufferReaderThread.StreamReader.run", null);
                          }                
                        }
                      } catch( Exception e ) {
                        String msg = e.getMessage();
                        // A failed endpoint write is logged and printed; the master stream is
                        // still attempted.
                        JTTrace.logException(msg, "JTBufferReaderThread for " +owner.getName(), e, null);
                        e.printStackTrace();
                      }

                    } // end if ..receiverEndpoint not null ..

                    // The same bytes also go to the master receiver when one is registered.
                    if (receiverMaster != null 
                        && isOK // not an error     
                        && !isCanceled()   // not canceled.
                        && !isDisposed()    // thread isn't disposed
                        && !owner.isDisposed()) {

                      try {
                        synchronized (receiverMaster) {
                          receiverMaster.write(byteArrayForSystemAnalyzer, 0, numBytesInPacketForSA);    
                        }
                      } catch( Exception e ) {
                        String msg = e.getMessage();
                        JTTrace.logException(msg, "JTBufferReaderThread for " +owner.getName(), e, null);
                        e.printStackTrace();
                      }

                    } // end if ..receiverMaster not null..
                  }// if( owner.getJTAGTransport() != null &&  !owner.getJTAGTransport().isDisposed() ) {
                
                 } // end (numBytesInPacketForSA > JTEventPacketHeader.length()
               
                } catch (Exception e) {
                  // Errors while assembling or sending are logged here, so control still reaches
                  // the refresh-cycle end below.
                  String msg = e.getMessage();
                  JTTrace.logException(msg, "JTBufferReaderThread for " +owner.getName(), e, null);
                  e.printStackTrace();
                }
                                
              } catch (Exception e) {
                // Exceptions from reading target arrays or sequence numbers are logged, and the
                // refresh cycle is still ended.
                String msg = e.getMessage();
                JTTrace.logException(msg, "JTBufferReaderThread for " +owner.getName(), e, null);
                e.printStackTrace();
              }
            }

            // End current refresh cycle.
            if (    refreshToken != null 
                && dspTaskItem != null 
                && !dspTaskItem.isDisposed()
                && isOK // not an error     
                && !isCanceled()   // not canceled.
                && !isDisposed()    // thread isn't disposed
                && !owner.isDisposed()) {
              // Ends the memory server refresh tied to refreshToken. This happens only after new
              // events were reported, and only while nothing has canceled or disposed this reader.
              dspTaskItem.getMemoryServer().endRefresh(owner, refreshToken);
            }

            // One read per thread: the loop is always left after new events are handled.
            isOK = false;
            break;

          }// if has new events

          // No new events: the thread ends without sending anything.
          isOK = false;
          break;


        }
        
      } catch (IOException e) {
        // An IOException from the loop is logged and ends the thread.
        String msg = e.getMessage();
        JTTrace.logException(msg, "JTBufferReaderThread for " +owner.getName(), e, null);
        e.printStackTrace();
      }
      if( JTTrace.IsTraceVerboseEnabled ){
        JTTrace.logVerbose("Leaving JTBufferReader thread for " +owner.getName() +  " [Last Seq#" + 
            eventPktHdr.getPacketSeqNum(),  
            "JTBufferReaderThread.StreamReader.run", null);
      }
      // Disposes the outer object, which cancels and interrupts this same thread as it finishes;
      // the flags then stop any later use.
      dispose();
    } 
    
 
  }
  
  /**
   * Converts the owner's write pointer, counted in target minimum addressable units, into a byte
   * offset from the buffer start. Bytes per unit are the LoggerMin handler's or the queue
   * descriptor's bit width divided by 8, otherwise 1. Example: start 0x1000, write pointer 0x1010
   * and 16-bit units give 16 * 2 = 32 bytes.
   */
  public long getWritePtrOffset() {
    long result =0;
  
    int numBytesPerMAU = 1;
    if (owner.isLoggerMin()) {
      numBytesPerMAU = ((JTLoggerMinHdlr)owner).numBitsPerMAU >> 3;
    } else {
      if (owner.getQueueDescriptor() != null) {
        numBytesPerMAU = owner.getQueueDescriptor().numBitsPerMAU >> 3;
      }

    }
 
    owner.getWritePointer(); 
    owner.getBufferStartAddress(); 
    result = owner.getWritePointer() - owner.getBufferStartAddress();
    result *= numBytesPerMAU;
    
    return result;
  }
 
  /**
   * Reads the first header word in big-endian byte order; returns BIG when bit 27 is set and
   * LITTLE when it is clear.
   */
  public TargetType.Endianess getPacketEndianness() {
    long firstWordInPacket = getHeaderWord(0);
    
    TargetType.Endianess result = TargetType.Endianess.BIG; 
    if( (firstWordInPacket & 0x08000000L)== 0 )  {
      result = TargetType.Endianess.LITTLE;
    }
    return result;
  }
  
  /**
   * Builds a 32-bit value from four bytes at offsetInBytes, first byte most significant, mapping
   * each signed Java byte into 0..255; bytes 0x12 0x34 0x56 0x78 give 0x12345678. The endianness
   * field is not consulted.
   */
  public long getHeaderWord(int offsetInBytes) {
    int bitsPerByte = 8;
    long result = 0;
    
    int i = 0;
    for (i = 0; i < 4; i++) {
      long value = owner.getByteArrayFromTarget()[offsetInBytes + i];
      if (value < 0) {
        value += (1 << bitsPerByte);
      }
      result <<= bitsPerByte;
      result += value;
    }
    
    return result;
  }
  
  /**
   * Packet length from the first header word: the low 16 bits when the target header is 8 bytes
   * long, otherwise the low 22 bits.
   */
  public long getPacketLengthInBytes() {
    long firstWordInPacket = getHeaderWord(0);
    long result =0;
    
    if (owner.getTargetEventPktHdrLength() == 8) {
      result = firstWordInPacket & 0xffff;
    } else {
      result = firstWordInPacket & 0x003fffff;
    }

    return result;
  }
  
  /**
   * Reads the 4-byte event header at offset using the endianness captured at construction; for
   * LITTLE, the byte at offset + 3 is most significant. If the header would extend past the
   * owner's buffer length, the zero-filled array yields 0. Its type of 0 makes both event walks
   * stop.
   */
  public long getEventHeader(int offset) {
    long result = 0;

    int i = 0;
    int size = 4;
    int bitsPerByte = 8;

    int[] buffer = new int[size];

    if (offset + 3 < owner.getBufferLengthInBytes()) {

      for (i = 0; i < size; i++) {
        buffer[i] = owner.getByteArrayFromTarget()[offset + i];
      }
    }
    if (endianness == TargetType.Endianess.LITTLE) {
      for (i = size - 1; i >= 0; i--) {
        long value = buffer[i];
        if (value < 0) {
          value += (1 << bitsPerByte);
        }
        result <<= bitsPerByte;
        result += value;
      }
    } else if (endianness == TargetType.Endianess.BIG) {

      for (i = 0; i < size; i++) {
        long value = buffer[i];
        if (value < 0) {
          value += (1 << bitsPerByte);
        }
        result <<= bitsPerByte;
        result += value;
      }

    }

    return result;
  }

  /**
   * Previous-event length field, bits 5-15. Example: header 0x48100183 has previous length 12,
   * length 16, sequence 3 and type 9.
   */
  long getLengthOfPreviousEvent(long eventHdrWord) {
    long result = 0;

    result = (eventHdrWord & 0x0000ffe0L) >> 5;

    return result;
  }

  /**
   * Event length field, bits 16-26.
   */
  long getLengthOfEvent(long eventHdrWord) {
    long result = 0;

    result = (eventHdrWord & 0x07ff0000L) >> 16;

    return result;
  }

  /**
   * 5-bit sequence number in bits 0-4; it wraps at 32, hence the modulo-32 checks in the walks.
   */
  long getEventSequenceNumber(long eventHdrWord) {
    long result = 0;

    result = eventHdrWord & 0x0000001f;

    return result;
  }

  /**
   * Header type in bits 27-31; both walks accept only types 8 through 12.
   */
  long getEventHdrType(long eventHdrWord) {
    long result = 0;


    result = (eventHdrWord &  0xf8000000L) >>  27;
    
    return result;
  }

  /**
   * Walks the events forward from the packet header.
   *
   * @return the offset just past the last valid event, or 0 if none was found.
   */
  public long getOffsetToEndOfNewestEvent(long packetLength, int[] numEvents) {
    // Starts at the target header length and steps by each event's length. An event is accepted
    // only if its type is 8-12, its sequence is the previous one plus 1 modulo 32, and its
    // previous-length field is 0 or equals the previous event's length. A zero length ends the
    // walk, and numEvents[0] receives the count. Example: 8-byte header, events of 16 and 24
    // bytes, then a zero-length header give a result of 48 and a count of 2.
    long offset = 0;
    boolean isValid = true;
    long result = 0;
    boolean isFirstEvent = true;
    boolean found = false;

    offset = owner.getTargetEventPktHdrLength();
    long eventHdr = getEventHeader((int) offset);
    long eventSeqNum = getEventSequenceNumber(eventHdr);
    long nextEventSeqNum = 0;
    long nextEventHdr = 0;

    long nextEventOffset = offset;
    long nextEventLength = 1L;
    long nextEventPreviousEventLength = 0L;
    long lengthOfPreviousEvent= 0;
    
    long nextEventHdrType = 0;
    numEvents[0] = 0;
    while (isValid && nextEventLength != 0L) {

      nextEventOffset = offset;
      if (nextEventOffset < 4L) {
        isValid = false;
      } else {
        nextEventHdr = getEventHeader((int) nextEventOffset);
        nextEventHdrType = getEventHdrType(nextEventHdr);
        if (nextEventHdrType < 8 || nextEventHdrType > 12) {
          isValid = false;
        }
        nextEventLength = getLengthOfEvent(nextEventHdr);
        
        nextEventPreviousEventLength = getLengthOfPreviousEvent(nextEventHdr);
        nextEventSeqNum = getEventSequenceNumber(nextEventHdr);
        if (isFirstEvent) {
          isFirstEvent = false;
        } else {
          if (nextEventSeqNum != (eventSeqNum + 1) % 32) {
            isValid = false;
          }
          if (nextEventPreviousEventLength != 0L && nextEventPreviousEventLength != lengthOfPreviousEvent) {
            isValid = false;
          }
        }
        lengthOfPreviousEvent = nextEventLength;
      }
      if (isValid && nextEventLength != 0 ) {
        eventHdr = nextEventHdr;
        numEvents[0] = numEvents[0] + 1;
        eventSeqNum = nextEventSeqNum;
        offset += nextEventLength;
        found = true;
      }
    }

    if (found) {
      result = offset;
    }

    return result;

  }

  /**
   * Walks the events backward from the end of the packet.
   *
   * @return the offset of the oldest valid event, or 0 if none was found.
   */
  public long getOffsetToOldestEvent( long packetLength, int[] numEvents) {
    // Requires a header at packetLength with type 8-12 and length 0, then follows each header's
    // previous-length field backward. An event is accepted when its offset is at least 4, its type
    // is 8-12, its length equals the field that pointed to it and the sequence numbers run
    // consecutively modulo 32. numEvents[0] is only incremented, so the caller zeroes it first.
    // Example: field 24 at 200 leads to 176, whose field 20 leads to 156; if the next step fails,
    // the result is 156 with 2 events.
    long offset = 0;
    boolean isValid = true;
    long result = 0;
    boolean found = false;

    offset = packetLength;
    long eventHdr = getEventHeader((int) offset);
    long eventSeqNum = getEventSequenceNumber(eventHdr);
    long prevEventSeqNum = 0;
    long prevEventHdr = 0;
    long prevEventOffset = 0;
    
    long lengthOfEvent = getLengthOfEvent(eventHdr);
    
    long lengthOfPreviousEvent = 0;
    
    long eventHdrType = getEventHdrType(eventHdr);
    
    if (eventHdrType < 8 || eventHdrType > 12) {
      isValid = false;
    }
    if (lengthOfEvent != 0) {
      isValid = false;
    }
    while (isValid) {
      lengthOfPreviousEvent = getLengthOfPreviousEvent(eventHdr);
      prevEventOffset = offset - lengthOfPreviousEvent;
      if (prevEventOffset < 4) {
        isValid = false;
      } else {
        prevEventHdr = getEventHeader((int) prevEventOffset);
        long prevEventHdrType = getEventHdrType(prevEventHdr);
        if (prevEventHdrType < 8) {
          isValid = false;
        }
        long prevEventLength = getLengthOfEvent(prevEventHdr);
        prevEventSeqNum = getEventSequenceNumber(prevEventHdr);
        if (eventSeqNum != (prevEventSeqNum + 1) % 32) {
          isValid = false;
        }
        if (lengthOfPreviousEvent != prevEventLength) {
          isValid = false;
        }
        if ( prevEventHdrType < 8 || prevEventHdrType > 12) {
          isValid = false;
        }
      }
      if (isValid) {
        eventHdr = prevEventHdr;
        eventSeqNum = prevEventSeqNum;
        offset = prevEventOffset;
        numEvents[0] = numEvents[0] + 1;
        found = true;
      }
    }

    if (found) {
      result = offset;
    }

    return result;

  }
  
  /**
   * Sets the cancel flag and interrupts the reader if it is alive; this wakes it from the 100 ms
   * receiver wait so the loop can exit.
   */
  public void cancel() {
    isCanceled = true;
    if (bufferReaderThread != null && bufferReaderThread.isAlive()) {
      bufferReaderThread.interrupt();
    }
  }
  public boolean isCanceled() {
    return isCanceled;
  }
  private boolean isCanceled = false;

  @Override
  public boolean isDisposed() {
    return isDisposed;
  }
  /**
   * volatile, so the reader thread sees a disposal set from another thread.
   */
  private volatile boolean isDisposed = false;

  /**
   * Synchronized and guarded by the flag, so cancel runs at most once however many callers
   * dispose; the receiver streams are left open.
   */
  @Override
  public synchronized void dispose() {
    if (!isDisposed) {
      cancel();

      isDisposed = true;      
    }         
  }
}
