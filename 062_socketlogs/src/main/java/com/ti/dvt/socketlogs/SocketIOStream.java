/*
 * Reads bytes either from a TCP connection to a host and port or from a local file, and in
 * connection mode sends integers back as text lines. All reads go through one PushbackInputStream
 * so callers can push bytes back, and received bytes can also be copied to a file through
 * FileBufferInputStream. The typed readers check available() first so they fail rather than block,
 * and each open variant calls close() before acquiring anything.
 */
package com.ti.dvt.socketlogs;

import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.PushbackInputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class SocketIOStream {

    /**
     * Source of all reads. Its 16-byte pushback buffer limits how much can be unread before it is
     * read again; unreading past that throws IOException.
     */
    private PushbackInputStream inPort = null;
    /**
     * Set only in connection mode; in file mode it stays null, so sendMsg silently drops messages.
     */
    private PrintWriter outPort = null;
    private Socket socket = null;
    private FileBufferInputStream outFile = null;
    private FileInputStream inFile = null;

    static final String errMsg = "Cannot open streaming Log";

    public SocketIOStream(String host, int port, String outFile)
            throws IOException {
        open(host, port, outFile);
    }

    public SocketIOStream(String inFile) throws FileNotFoundException {
        open(inFile);
    }

    private void open(String inFile) throws FileNotFoundException {
        close();
        this.inFile = new FileInputStream(inFile);
        inPort = new PushbackInputStream(this.inFile, 16);
    }

    private void open(String host, int port, String outFile)
            throws IOException {
        // Every failure below is reported as this one exception, so the underlying cause and
        // message are not passed on.
        IOException ex = new IOException(errMsg);
        close();
        InetAddress addr = null;
        try {
            addr = InetAddress.getByName(host);
        } catch (UnknownHostException e) {
            addr = null;
            throw ex;
        }
        try {
            socket = new Socket(addr, port);
        } catch (IOException e) {
            socket = null;
            throw ex;
        }
        try {
            // With an output file name, the socket stream is wrapped so every byte read is also
            // written to that file; with null, the socket stream is read directly.
            if (outFile != null) {
                this.outFile = new FileBufferInputStream(
                        socket.getInputStream(), outFile);
                inPort = new PushbackInputStream(this.outFile, 16);
            } else {
                inPort = new PushbackInputStream(socket.getInputStream(), 16);
            }
        } catch (IOException e) {
            // A failure here leaves the socket open, so it is closed and cleared before
            // rethrowing.
            inPort = null;
            try {
                socket.close();
            } catch (IOException e1) {
                socket = null;
                throw ex;
            }
            socket = null;
            throw ex;
        }
        try {
            // Auto-flush is on, so each println in sendMsg is pushed to the socket right away.
            outPort = new PrintWriter(new BufferedWriter(
                    new OutputStreamWriter(socket.getOutputStream())), true);
        } catch (IOException e) {
            // If the output stream cannot be obtained, everything is closed and the failure is
            // thrown.
            close();
            throw ex;
        }
    }

    /**
     * Releases every resource that is set, ignoring close errors, and nulls each field so calling
     * close again does nothing.
     */
    public void close() {
        if (inFile != null) {
            try {
                inFile.close();
            } catch (IOException e) {
            }
            inFile = null;
        }
        if (outFile != null) {
            try {
                outFile.close();
            } catch (IOException e) {
            }
            outFile = null;
        }
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
            }
            socket = null;
        }
        if (inPort != null) {
            try {
                inPort.close();
            } catch (IOException e) {
            }
            inPort = null;
        }
        if (outPort != null) {
            outPort.flush();
            outPort.close();
            outPort = null;
        }
    }

    public void reset() throws IOException {
        inPort.reset();
    }

    public void sendMsg(int msg) {
        if (outPort == null)
            return;
        outPort.println(msg);
    }

    public int available() throws IOException {
        return inPort.available();
    }

    public long skip(long n) throws IOException {
        return inPort.skip(n);
    }

    public int read() throws IOException {
        return inPort.read();
    }

    public int read(byte[] buf, int off, int len) throws IOException {
        return inPort.read(buf, off, len);
    }

    public void unread(byte[] b) throws IOException {
        inPort.unread(b);
    }

    public void unread(byte[] b, int off, int len) throws IOException {
        inPort.unread(b, off, len);
    }

    public void unread(int b) throws IOException {
        inPort.unread(b);
    }

    public byte[] readAllAvailable() {
        byte[] buf = null;
        try {
            int size = available();
            // Returns null, not an empty array, when nothing is waiting or an I/O error occurs.
            if (size <= 0)
                return null;
            buf = new byte[size];
            read(buf, 0, size);
        } catch (IOException e) {
            return null;
        }
        return buf;
    }

    public int[] readIntArray(int items, boolean swap) {
        int size = 4 * items;
        int[] intArray = null;
        try {
            // Example: items = 3 needs 12 bytes; with only 10 available it returns null and
            // consumes nothing.
            if (available() < size)
                return null;
            intArray = new int[items];
            byte buf[] = new byte[size];
            read(buf, 0, size);
            for (int i = 0, off = 0; i < items; i++, off += 4) {
                if (swap)
                    swap4bytes(buf, off);
                intArray[i] = bytesToInt(buf, off);
            }
        } catch (IOException e) {
            return null;
        }
        return intArray;
    }

    public Integer readInteger(boolean swap) {
        try {
            int val = readInt(swap);
            return new Integer(val);
        } catch (IOException e) {
            return null;
        }
    }

    public long readLong(boolean swap, boolean highFirst) throws IOException {
        long val;
        int int1, int2;
        // Checks for all eight bytes up front, so nothing is consumed when the value is
        // incomplete.
        if (available() < 8)
            throw new IOException();

        int1 = readIntNoCheck(swap);
        int2 = readIntNoCheck(swap);

        // The low half is masked to stop sign extension. Example: int1 = 1, int2 = -1 with
        // highFirst gives 0x00000001FFFFFFFF; without the mask the result would be -1.
        if (highFirst)
            val = ((long)int1 << 32) | (int2 & 0xFFFFFFFFL);
        else
            val = ((long)int2 << 32) | (int1 & 0xFFFFFFFFL);
        return val;
    }

    public int readInt(boolean swap) throws IOException {
        if (available() < 4)
            throw new IOException();
        return readIntNoCheck(swap);
    }

    private int readIntNoCheck(boolean swap) throws IOException {        
        byte[] buf = new byte[4];
        read(buf, 0, 4);
        if (swap)
            swap4bytes(buf, 0);
        return bytesToInt(buf, 0);
    }

    // Assembles an int from four bytes, least significant byte first.
    private int bytesToInt(byte[] buf, int off) {
        int ret = 0;
        for (int i = 0; i < 4; i++) {
            // The & 0xFF keeps negative bytes from sign-extending. Example: bytes 01 02 03 04 give
            // 0x04030201.
            ret = ret | ((buf[off + i] & 0xFF) << (i << 3));
        }
        return ret;
    }

    private void swap4bytes(byte[] buf, int off) {
        // Reverses the four bytes in place, so bytesToInt then reads them high byte first: 01 02
        // 03 04 becomes 0x01020304.
        byte a;
        a = buf[off + 3];
        buf[off + 3] = buf[off];
        buf[off] = a;
        a = buf[off + 2];
        buf[off + 2] = buf[off + 1];
        buf[off + 1] = a;
    }

}
