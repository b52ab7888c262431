/*
 * Abstract output stream whose single-byte write passes the low 8 bits on through the abstract
 * bulk write.
 */
package com.ti.uia.host.core;

import java.io.IOException;

abstract public class OutputStream extends java.io.OutputStream{

    @Override
    public void write(int i) throws IOException {
        byte b[] = new byte[1];
        // The cast keeps the low 8 bits, e.g. 0x1FF becomes 0xFF.
        b[0] = (byte) i;
        write(b, 0, b.length);
    }

    @Override
    abstract public void write(byte[] b, int off, int len) throws IOException;

    @Override
    abstract public void flush();

    @Override
    abstract public void close();
}
