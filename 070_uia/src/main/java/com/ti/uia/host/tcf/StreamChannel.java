/*
 * Frames a byte stream with an escape byte (3): subclasses supply raw get and put, and read and
 * write translate between that stream and values 0..255 plus the EOS and EOM markers. Escape
 * followed by 0, 1 or 2 stands for a literal 3, message end or stream end. Escape followed by 3
 * starts a length-prefixed binary block whose bytes read passes through without escape checks,
 * with bin_data_size carrying the remaining count between read calls.
 */
package com.ti.uia.host.tcf;

import java.io.IOException;

public abstract class StreamChannel extends AbstractChannel {

    /**
     * Bytes left in the current binary block; while positive, read returns raw bytes unchecked.
     */
    private int bin_data_size;

    public static final int
        ESC = 3;

    public StreamChannel(IPeer remote_peer) {
        super(remote_peer);
    }

    public StreamChannel(IPeer local_peer, IPeer remote_peer) {
        super(local_peer, remote_peer);
    }

    protected abstract int get() throws IOException;

    protected abstract void put(int ch) throws IOException;
    
    protected void put(byte dat[]) throws IOException {
        // Masking with 0xff turns negative Java bytes into 128..255 before put.
        for (int ch : dat) put(ch & 0xff);
    }
    
    protected final int read() throws IOException {
        for (;;) {
            int ch = get();
            if (ch < 0) return EOS;
            assert ch >= 0 && ch <= 0xff;
            if (bin_data_size > 0) {
                bin_data_size--;
                return ch;
            }
            if (ch != ESC) return ch;
            ch = get();
            switch (ch) {
            case 3: {
                /* Size of the following binary block, 7 bits per byte, low bits first */
                int shift = 0;
                for (;;) {
                    int data = get();
                    // Length 300 arrives as 0xAC 0x02: 0x2C | (0x02 << 7) = 44 + 256 = 300.
                    bin_data_size |= (data & 0x7f) << shift;
                    if ((data & 0x80) == 0) break;
                    shift += 7;
                }
                break;
            }
            case 0:
                return ESC;
            case 1:
                return EOM;
            case 2:
                return EOS;
            default:
                if (ch < 0) return EOS;
                assert false;
                break;
            }
       }
    }
    
    protected final void write(int ch) throws IOException {
        switch (ch) {
        case ESC:
            put(ESC);
            put(0);
            break;
        case EOS:
            put(ESC);
            put(2);
            break;
        case EOM:
            put(ESC);
            put(1);
            break;
        default:
            assert ch >= 0 && ch <= 0xff;
            put(ch);
        }
    }

    protected void write(byte dat[]) throws IOException {
        if (dat.length > 0x20 && isZeroCopySupported()) {
            put(ESC);
            put(3);
            int n = dat.length;
            for (;;) {
                // Writes the length 7 bits at a time, low bits first, with bit 7 set on all but
                // the last byte, as read expects.
                if (n <= 0x7f) {
                    put(n);
                    put(dat);
                    break;
                }
                put((n & 0x7f) | 0x80);
                n >>= 7;
            }
        }
        else {
            for (int ch : dat) {
                ch = ch & 0xff;
                put(ch);
                // A literal 3 is followed by 0 so read maps the pair back to ESC.
                if (ch == ESC) put(0);
            }
        }
    }
}
