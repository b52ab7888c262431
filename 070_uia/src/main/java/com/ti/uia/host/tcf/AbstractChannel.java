/*
 * Base channel type that defines the negative markers read and write use besides byte values; here
 * its constructors and I/O methods do nothing, read returns 0 and zero-copy is reported off.
 */
package com.ti.uia.host.tcf;

import java.io.IOException;

public class AbstractChannel {

    /**
     * Negative, so neither EOS nor EOM can be confused with a byte value 0..255.
     */
    public static final int EOS = -1; /* Stream end */

    public static final int EOM = -2; /* Message end */

    public AbstractChannel(IPeer remote_peer) {
    }

    public AbstractChannel(IPeer local_peer, IPeer remote_peer) {
    }

    protected int read() throws IOException {
    	return 0;
    }

    protected void write(int data) throws IOException {
    }

    protected void write(byte[] data) throws IOException {
    }

    public boolean isZeroCopySupported() {
    	return false;
    }

    public void flush() throws IOException {
    }

    protected void stop() throws IOException {
    }
}
