package com.ti.uia.host.core;

import com.ti.dvt.rta.interfaces.IDecoder.InsufficientDataException;

/**
 * The generic logger decoder interface. 
 */
public interface ILoggerDecoder {

    /**
     * Exception for errors in the decoded data
     */
    class DataException extends Exception{
        /**
         * DataException is a separate checked type from InsufficientDataException; none of the
         * decode methods below declare it, so an implementation cannot throw it from them without
         * wrapping.
         */
        public DataException(){};
        /**
         * Holds a message only; use the two-argument constructor to keep the underlying cause for
         * callers.
         */
        public DataException(String msg){ super(msg); }
        public  DataException(Throwable cause){super(cause);}
        public DataException(String msg, Throwable cause){ super(msg, cause); }
    }

    /** 
     * Decode a generic UIA event
     * @param <code>b</code> a byte buffer to decode from
     * @param <code>offset</code> the offset from the start of the buffer
     * @return The <code>EventRecord</code> object
     * @throws InsufficientDataException if there is not enough data in buffer
     */
    EventRecord decode(byte[] b, int offset) throws InsufficientDataException;

    /** 
     * Decode a generic event from a stream
     * @param <code>is</code> an input stream to decode from
     * @return The <code>EventRecord</code> object
     * @throws InsufficientDataException if there is not enough data in buffer
     */
    EventRecord decode(InputStream is) throws InsufficientDataException;

    /**
     * Decodes a generic UIA event from a buffer
     * @param <code>rec</code> event record to decode to 
     * @param <code>b</code> a byte buffer to decode from
     * @param <code>offset</code> the offset from the start of the buffer
     * @return the number of the bytes consumed during the decoding of the event record
     * @throws InsufficientDataException if there is not enough data in buffer
     */
    int decode(EventRecord rec,byte[] b, int offset) throws InsufficientDataException; 

    /** 
     * Decodes a generic UIA event from the stream
     * @param <code>rec</code> event record to decode to 
     * @param <code>is</code> an input stream to decode from
     * @return the number of the bytes read during the decoding of the event record
     * @throws InsufficientDataException if there is not enough data in buffer
     */
    int decode(EventRecord rec,InputStream is) throws InsufficientDataException; 

}
