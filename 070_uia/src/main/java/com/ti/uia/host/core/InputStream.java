/*
 * Base input stream whose subclasses supply bulk read, peek, skip and a long count of waiting
 * bytes; available and the single-byte read are built from these.
 */
package com.ti.uia.host.core;

import java.io.IOException;

// same semantics as java.io.InputStream, adding bytesAvailable and peek to get more info
// about content

public abstract class InputStream extends java.io.InputStream {
    byte [] singleByte = new byte[1];

    @Override
    public int available() throws IOException {
        long bytesNum = bytesAvailable();
        return bytesNum < Integer.MAX_VALUE ? (int)bytesNum : Integer.MAX_VALUE;
    }

    @Override
    public abstract void close() throws IOException;

    @Override
    public abstract int read(byte[] b, int offset, int len) throws IOException;

    @Override
    public abstract void reset() throws IOException;

    @Override
    public int read() throws IOException {
        // read(byte[]) from java.io.InputStream forwards to the abstract read(b, 0, 1), which
        // fills the per-instance singleByte buffer.
        if (read(singleByte) < 0) {
            return -1;
        }
        // Masking returns byte 0xFF as 255, so it is not mistaken for -1 at end of stream.
        return singleByte[0] & 0xFF;
    }
    
    public abstract long bytesAvailable() throws IOException;
    /**
     * Unlike read, the length comes before the offset here.
     */
    public abstract int peek(byte[] buffer, int len, int off) throws IOException;
    @Override
    public abstract long skip(long n) throws IOException;

}
