package com.ti.uia.host.decoder;

import com.ti.uia.host.core.EventRecord;
import com.ti.uia.host.core.ILoggerDecoder;
import com.ti.uia.host.core.InputStream;
import com.ti.dvt.rta.interfaces.IDecoder.InsufficientDataException;

import java.io.IOException;

/** Base class that implements most of the low level decode functionality
 * 
 *  <p>
 *  BaseLoggerDecoder is normally not used directly and layers on top of it is 
 *  required. The BaseLoggerDecoder itself provides the parsing functionality on
 *  top of a reader.
 *  </p>
 */
public class BaseLoggerDecoder implements ILoggerDecoder{

    /**
     * Upper bound on decoded arguments; a payload larger than maxArgs words yields only the first
     * maxArgs words as args.
     */
    protected int maxArgs = 8;
    /**
     * The two decode methods that return a record alternate between two reused EventRecord
     * objects, so a returned record stays valid only until the second following call.
     */
    protected PingPongRecords dualRecords = new PingPongRecords();
    /**
     * Must be set through setDec before any decode call; every word is turned into a value through
     * it.
     */
    protected TargetDecoder dec;
    /**
     * Scratch buffer reused by the stream decode; it grows to fit a record and never shrinks.
     */
    ByteBuffer defaultBuffer = new ByteBuffer(128);

    /**
     * Event only (filtered event).
     */
    public final static int Type_Event = 0x00;

    /**
     * Same as Type_Event and but includes a 64-bit timestamp.
     */
    public final static int Type_Event_64TS = 0x01;

    /**
     * Extended WithSnapshotID.
     */
    public final static int Type_EventWithSnapshotID = 0x02;

    /**
     * Same as Type_EventWithSnapshotID but includes 64-bit timestamp.
     */
    public final static int Type_EventWithSnapshotID_64TS = 0x03;


    /**
     * Extended WithEndpointID.
     */
    public final static int Type_EventWithEndpointID = 0x04;

    /**
     * Same as Type_EventWithEndpointID but includes 64-bit timestamp.
     */
    public final static int Type_EventWithEndpointID_64TS = 0x05;


    /**
     * Extended WithSnapshotIDAndEndpointID.
     */
    public final static int Type_EventWithSnapshotIDAndEndpointID = 0x06;

    /**
     * Same as Type_EventWithSnapshotIDAndEndpointID but includes 64-bit timestamp.
     */
    public final static int Type_EventWithSnapshotIDAndEndpointID_64TS = 0x07;

    /**
     * Extended MinSeq.
     */
    public final static int Type_Event_MinSeq = 0x08;

    /**
     * Extended MinSeq with 32-bit timestamp.
     */
    public final static int Type_Event_MinSeq_32TS = 0x09;

    /**
     * Extended MinSeq with 64-bit timestamp.
     */
    public final static int Type_Event_MinSeq_64TS = 0x0a;

    /**
     * Extended MinSeq with SnapshotID
     */
    public final static int Type_EventWithSnapshotID_MinSeq = 0x0b;

    /**
     * Same as Type_EventWithSnapshotID but includes 64-bit timestamp, and MinSeq
     */
    public final static int Type_EventWithSnapshotID_MinSeq_64TS = 0x0c;

    /**
     * Extended slot.  This slot and all larger values are reserved for future 
     * extensions.
     */
    public final static int Type_Reserved_Ex = 0x1F;

    /**
     * Bytes per target word, 1 to 4; header, event, endpoint and argument words are each this
     * wide.
     */
    protected int wordSize;

    /**
     * Reused scratch arrays sized to one and two words; setWordSize reallocates them so readInt
     * and readLong extract exactly wordSize or 2 * wordSize bytes.
     */
    private byte[] wordBytes;
    private byte[] longBytes;

    /** 
     * Create a LoggerDecoder 
     * */
    public BaseLoggerDecoder(){
        wordSize = 4;
        wordBytes = new byte[wordSize];
        longBytes = new byte[wordSize * 2];
    }

    /**
     * Bit layout of the first header word: type in bits 27-31, record length in bytes in bits
     * 16-26, sequence number in bits 0-15.
     */
    class Ver01Rec {
        final static int T_MASK = 0x1f;
        final static int T_OFFSET = 27;

        final static int L_MASK = 0x7ff;
        final static int L_OFFSET = 16;

        final static int S_MASK = 0xffff;
        final static int S_OFFSET = 0;
    }
    /**
     * Alternate header layout with priority and a flag bit carved out of the sequence field;
     * readHeader only accepts version 1.
     */
    class Ver02Rec {
        final static int T_MASK = 0x1f;
        final static int T_OFFSET = 27;

        final static int L_MASK = 0x7ff;
        final static int L_OFFSET = 16;

        final static int M_MASK = 0x1;
        final static int M_OFFSET = 15;

        final static int P_MASK = 0x7;
        final static int P_OFFSET = 12;

        final static int S_MASK = 0xfff;
        final static int S_OFFSET = 0;
    }

    /** Mask and extract value
     * 
     * @param val   value to be masked
     * @param mask  value mask
     * @param shift bit shift offset
     * @return the shifted and masked value
     */
    protected int mask(int val, int mask, int shift) {
        // Arithmetic shift, so the mask must cover only the wanted bits; e.g. 0x2008_0005 with
        // shift 16 and mask 0x7ff gives 8.
        return ((val >> shift) & mask);
    }

    protected class PingPongRecords {
        boolean ping = true;
        EventRecord recPing = new EventRecord();
        EventRecord recPong = new EventRecord();

        EventRecord getCurrRecord() {
            return ping ? recPing:recPong;
        }

        void switchRec() {
            ping = !ping;
        }
    }

    /**
     * Returns a shared record; callers that keep it past the next two decodes must copy it.
     */
    public EventRecord decode(InputStream rdr) throws InsufficientDataException {
        EventRecord rec = dualRecords.getCurrRecord();
        decode(rec, rdr);
        dualRecords.switchRec();
        return rec;
    }

    public int decode(EventRecord rec, InputStream rdr)
            throws InsufficientDataException {
        try {
            // The header word is peeked, not consumed, so a short stream leaves the reader
            // untouched and the caller can retry after more data arrives.
            int availableBytes = rdr.available();
            if (availableBytes == 0 || availableBytes < wordBytes.length) {
                throw new InsufficientDataException(wordBytes.length, availableBytes);
            }

            rdr.peek(wordBytes, 0, wordBytes.length);

            int hdr0 = (int)dec.decodeBytes(wordBytes, 0, wordSize, false);
            // Length is taken from the header before reading, so exactly one whole record is
            // consumed from the stream.
            int len = mask(hdr0, Ver01Rec.L_MASK, Ver01Rec.L_OFFSET);
            // A record must at least contain its own header word.
            if (len < wordSize) {
                throw new RuntimeException("Corrupted data.");
            } else {
                if (len > availableBytes || availableBytes == 0){
                    throw new InsufficientDataException(len, availableBytes);
                }
            }
            defaultBuffer.checkCapacity(len);
            // Reads from offset 0 while decoding from defaultBuffer.offset; both are 0 since this
            // buffer is never init'ed.
            rdr.read(defaultBuffer.buff, 0, len);
            return decode(rec, defaultBuffer.buff, defaultBuffer.offset);
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }


    }

    public EventRecord decode(byte[] buff, int offset) throws InsufficientDataException {
        EventRecord rec = dualRecords.getCurrRecord();
        decode(rec, buff, offset);
        dualRecords.switchRec();
        return rec;
    }

    /**
     * @param rec EventRecord object where the decoded data is stored. It is
     *            reset before decoding.
     * @param buff byte array containing the data. It must contain a complete record.
     * @param offset offset within the buffer from which the decoding must start. 
     *               
     * @return size of the record.
     * @throws InsufficientDataException Insufficient data in buffer
     */
    public int decode(EventRecord rec, byte[] buff, int offset) throws InsufficientDataException {
        // A fresh wrapper per call keeps the read position local, so concurrent offsets into the
        // same array do not interfere.
        ByteBuffer buffObj = new ByteBuffer();
        buffObj.init(buff, offset);

        rec.reset();
        readHeader(1, buffObj, rec);
        // payloadSize excludes the header word, so this restores the full record length from the
        // header.
        int recLen = rec.payloadSize + wordSize;
        if (recLen - wordSize > buff.length - offset) {
            throw new InsufficientDataException(recLen, buff.length - offset + wordSize);
        } else if(recLen < wordSize) {
            throw new RuntimeException("Corrupted or unrecognized data.");
        }
        // Optional fields follow the header in a fixed order: timestamp, endpoint, snapshot, then
        // the event word; each reader subtracts its size from payloadSize.
        switch(rec.type){
        case Type_Event:
            readEvent(buffObj, rec);
            break;

        case Type_Event_64TS:
            readTimestamp(buffObj, rec, 64);
            readEvent(buffObj, rec);
            break;

        case Type_EventWithSnapshotID:
            readSnapshot(buffObj, rec);
            readEvent(buffObj, rec);
            break;

        case Type_EventWithSnapshotID_64TS:
            readTimestamp(buffObj, rec, 64);
            readSnapshot(buffObj, rec);
            readEvent(buffObj, rec);
            break;

        case Type_EventWithEndpointID:
            readEndpoint(buffObj, rec);
            readEvent(buffObj, rec);
            break;

        case Type_EventWithEndpointID_64TS:
            readTimestamp(buffObj, rec, 64);
            readEndpoint(buffObj, rec);
            readEvent(buffObj, rec);
            break;

        case Type_EventWithSnapshotIDAndEndpointID:
            readEndpoint(buffObj, rec);
            readSnapshot(buffObj, rec);
            readEvent(buffObj, rec);
            break;

        case Type_EventWithSnapshotIDAndEndpointID_64TS:
            readTimestamp(buffObj, rec, 64);
            readEndpoint(buffObj, rec);
            readSnapshot(buffObj, rec);
            readEvent(buffObj, rec);
            break;

        case Type_Event_MinSeq:
            readEvent(buffObj, rec);
            adjustMinSeq(rec);
            break;

        case Type_Event_MinSeq_32TS:
            readTimestamp(buffObj, rec, 32);
            readEvent(buffObj, rec);
            adjustMinSeq(rec);
            break;			

        case Type_Event_MinSeq_64TS:
            readTimestamp(buffObj, rec, 64);
            readEvent(buffObj, rec);
            adjustMinSeq(rec);
            break;

        case Type_EventWithSnapshotID_MinSeq:
            readSnapshot(buffObj, rec);
            readEvent(buffObj, rec);
            adjustMinSeq(rec);
            break;

        case Type_EventWithSnapshotID_MinSeq_64TS:
            readTimestamp(buffObj, rec, 64);
            readSnapshot(buffObj, rec);
            readEvent(buffObj, rec);
            adjustMinSeq(rec);
            break;

        case Type_Reserved_Ex:
            readEvent(buffObj, rec);
            break;

        default:
            assert(false);
        }

        // Args are filled only when the remaining payload is a whole number of words; otherwise
        // args stays null but the raw payload is still copied.
        rec.args = null;
        if (rec.payloadSize < 0) {
            throw new RuntimeException("Data corruption? Invalid payloadSize.");
        } else if (rec.payloadSize <= maxArgs * wordSize) {
            if (rec.payloadSize % wordSize == 0) {
                int numArgs = (rec.payloadSize / wordSize);
                if (numArgs < 0) {
                    throw new RuntimeException("Data corruption? Invalid numArgs.");
                }
                rec.args = new long[numArgs];
                for (int i = 0; i < numArgs; i++) {
                    long arg = buffObj.readInt();
                    rec.args[i] = arg;
                }
            }
        } else {
            // Oversized payloads are truncated to maxArgs words for args; the full bytes remain in
            // rec.payload.
            rec.args = new long[maxArgs];
            for (int i = 0; i < maxArgs; i++) {
                long arg = buffObj.readInt();
                rec.args[i] = arg;
            }
        }

        // The payload is the tail of the record, located from the record end rather than from the
        // current read position.
        rec.payload = new byte[rec.payloadSize];
        System.arraycopy(buff, offset + recLen - rec.payloadSize, rec.payload, 0, rec.payloadSize);

        return rec.recLength;
    }

    private void readHeader(int ver, ByteBuffer buf, EventRecord rec)
            throws  InsufficientDataException{
        if (ver != 1){
            assert(false);
        }
        else {
            int w0 = buf.readInt();

            if (ver == 1) {
                rec.sequenceNum = mask(w0, Ver01Rec.S_MASK, Ver01Rec.S_OFFSET);
                int recLen = mask(w0, Ver01Rec.L_MASK, Ver01Rec.L_OFFSET);
                rec.type = mask(w0, Ver01Rec.T_MASK, Ver01Rec.T_OFFSET);
                rec.priority = 0;

                rec.recLength = recLen;
                rec.payloadSize = recLen - wordSize;
            }
            else{
                assert(false);
            }
        }
    }

    private void adjustMinSeq(EventRecord rec){
        // MinSeq types keep only the low 5 bits of the sequence number.
        rec.sequenceNum &= 0x1f;
    }

    private void readTimestamp(ByteBuffer buf, EventRecord rec, int w) throws InsufficientDataException{
        if (w == 32) {
            rec.timestamp = buf.readInt();
            // Masking keeps a 32-bit timestamp unsigned, since readInt returns a sign-extended
            // int.
            rec.timestamp = rec.timestamp & 0xffffffffL;
            rec.payloadSize -= wordSize;
        } else if (w == 64) {
            rec.timestamp = buf.readLong();
            rec.payloadSize -= wordSize * 2;
        } else {
            assert false;
        }
    }

    private void readEvent(ByteBuffer buf, EventRecord rec)
            throws InsufficientDataException{
        {
            int w0 = buf.readInt();
            rec.payloadSize -= wordSize;

            // Module ID is the low 16 bits, event ID the high 16 bits of the event word.
            rec.moduleID = mask(w0, 0x0000ffff, 0);
            rec.eventID = mask(w0, 0x0000ffff, 16);
        }
    }

    /**
     * Reads two words and removes them from payloadSize.
     */
    private void readEndpoint(ByteBuffer buf, EventRecord rec)
            throws InsufficientDataException{
        rec.endpointID = mask(buf.readInt(),0xffff, 0);
        rec.processID = buf.readInt();
        rec.payloadSize -= wordSize * 2;
    }



    private void readSnapshot(ByteBuffer buf, EventRecord rec)
            throws InsufficientDataException{
    }

    /**Set word size value.
     * 
     * @param wordSize word size; must be between 1 & 4.
     */
    public void setWordSize(int wordSize) {
        // Above 4 bytes a word would not fit the int returned by readInt.
        if (wordSize < 1 || wordSize > 4) {
            throw new IllegalArgumentException();
        } else {
            this.wordSize = wordSize;
            this.wordBytes = new byte[this.wordSize];
            this.longBytes = new byte[this.wordSize * 2];

        }
    }

    public void setDec(TargetDecoder decoder) {
        this.dec = decoder;
    }


    /** Byte array -> int convertion helper class.
     */
    public class ByteBuffer{
        byte[] buff;
        int offset;

        /** Create a buffer with a size of size
         * 
         * @param size Size of the buffer
         */
        public ByteBuffer(int size) {
            buff = new byte[size];
            offset = 0;
        }

        public ByteBuffer() {
            buff = null;
            offset = 0;
        }

        public void init(byte[] buff, int offset) {
            this.buff = buff;
            this.offset = offset;
        }

        /**
         * Reallocation discards the old contents.
         */
        public void checkCapacity(int len) {
            if (buff == null || buff.length < len) {
                buff = new byte[len];
            }
        }

        /** Copy buffer from the internal buffer
         * 
         * @param buf Buffer to copy to.
         * @return copied buffer
         * @throws InsufficientDataException Insufficient data in the buffer to fill 'buf'
         */
        public byte[] extract(byte[] buf) throws InsufficientDataException{
            // Bounds are checked against the array end, not against the record length.
            int sz = buff.length - offset;
            int bytes = buf.length;
            if( sz < bytes ){
                throw new InsufficientDataException(bytes, sz);
            }
            for( int i = 0, j = offset; i < bytes; i++, j++ )
                buf[i] = buff[j];
            return buf;
        }

        /* Get the internal buffer
         * 
         *  @return internal buffer
         */
        public byte[] getBuff(){
            return buff;
        }

        /** Get the internal offset
         * 
         * @return offset in internal buffer
         */
        public int getOffset(){
            return offset;
        }

        /* Read one word at the current offset and return the value as an int.*/
        public int readInt() throws InsufficientDataException{
            extract(wordBytes);
            int val = (int)dec.decodeBytes(wordBytes, 0, wordSize, false);
            offset += wordBytes.length;
            return val;
        }

        /**
         * Read two words at the current offset (least significant first) and
         * return the value as a long.
         */
        public long readLong() throws InsufficientDataException{
            extract(longBytes);
            long ls = dec.decodeBytes(longBytes, 0, wordSize, false);
            long ms = dec.decodeBytes(longBytes, wordSize, wordSize, false);
            // Low word first: with wordSize 4, ls 0x10 and ms 0x2 give 0x2_0000_0010.
            long val = (ms << (8 * wordSize));
            val = val | ls;

            offset += longBytes.length;
            return val;
        }
    }
}
