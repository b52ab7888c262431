package com.ti.uia.host.decoder;

import com.ti.uia.host.core.InputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.PushbackInputStream;

public class LoggerBuffStream extends InputStream {
    PushbackInputStream instream;

    /**
     * A nonzero offset copies len bytes; offset 0 reads the first len bytes of the array in place.
     */
    public LoggerBuffStream(byte[] buff, int offset, int len) {
        byte[] buffToChange;
        if (offset > 0) {
            buffToChange = new byte[len];
            System.arraycopy(buff, offset, buffToChange, 0, len);
        } else {
            buffToChange = buff;
        }
        // Pushback capacity 128 limits peek to 128 bytes per call.
        instream = new PushbackInputStream(new ByteArrayInputStream(buffToChange, 0, len), 128);
    }

    @Override
    public long bytesAvailable() throws IOException {
        return instream.available();
    }

    @Override
    public void close() throws IOException {
        instream.close();
    }

    @Override
    public int peek(byte[] buff, int off, int len) throws IOException {
        // the output buffer size here is decided by the size passed in, it will
        // only store that size buff. 
        int n = instream.read(buff, off, len);
        // Pushes back only the bytes actually read.
        if (n > 0) {
            instream.unread(buff, off, n);
        }
        return n;
    }

    @Override
    public int read(byte[] buff, int offset, int len) throws IOException {
        return instream.read(buff, offset, len);
    }

    @Override
    public void reset() throws IOException {
        instream.reset();
    }

    @Override
    public long skip(long len) throws IOException {
        return instream.skip(len);
    }
}
