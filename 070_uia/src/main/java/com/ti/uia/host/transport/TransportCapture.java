/*
 * Captures transport output to a file, optionally spread over a ring of numbered segment files
 * that are copied into the base file on close. TransportCapture holds the settings and builds a
 * CircularFileOutputStream, whose OutputFile entries each wrap one file on disk. Every write first
 * asks getFile for a segment, which rotates to the next segment when the current one would pass
 * fileSize. When keepNewest is false, rotation stops before a used segment would be reused, and
 * later writes are dropped. The settings must be assigned before open runs, because the inner
 * stream reads them when it is constructed.
 */
package com.ti.uia.host.transport;

import com.ti.uia.host.core.ITransportAdaptor;
import com.ti.uia.host.util.UIATrace;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Iterator;
import java.util.LinkedList;

public class TransportCapture extends ITransportAdaptor.TransportOutputStream {

    /**
     * Byte-count units that callers can use to express a fileSize; OneGiga is 1073741824, which
     * still fits in an int.
     */
    public static int OneKilo = 1024;
    public static int OneMega = 1024 * 1024;
    public static int OneGiga = 1024 * 1024 * 1024;

    String filename = null;
    CircularFileOutputStream fstream = null;

    int numFiles = 1;
    /**
     * Long.MAX_VALUE means no per-segment limit, so the current segment never reports itself full.
     */
    long fileSize = Long.MAX_VALUE;
    /**
     * True lets the ring overwrite the oldest segment; false stops capturing once every segment
     * holds data.
     */
    boolean keepNewest = true;

    /**
     * List order is the rotation state: the first entry is the segment being written, and the last
     * entry is the oldest, which is the next to be reused.
     */
    class CircularFileOutputStream extends FileOutputStream {
        LinkedList<OutputFile> outFiles = new LinkedList<OutputFile>();
        boolean full = false;

        /**
         * The super constructor opens the base file itself, which receives the merged segments on
         * close; non-positive settings are reset to one file with no size limit.
         */
        public CircularFileOutputStream() throws FileNotFoundException {
            super(filename);
            if (numFiles <= 0) {
                numFiles = 1;
            }
            if (fileSize <= 0) {
                fileSize = Long.MAX_VALUE;
            }

            open();
        }

        /**
         * With numFiles 3, addFirst yields [2,1,0], and nextFile then moves 0 to the front, giving
         * [0,2,1] so that segment 0 is written first.
         */
        void open() {
            outFiles.clear();
            if (numFiles == 1) {
                outFiles.add(new OutputFile(null));
            }
            else {
                for(int ii = 0; ii < numFiles; ++ii) {
                    outFiles.addFirst(new OutputFile(Integer.toString(ii)));
                }
                nextFile();
            }
            full = false;
        }

        /**
         * Returns the segment now in use, or null when keepNewest is false and the ring is full;
         * full stays set until open runs again.
         */
        OutputFile nextFile() {
            if (keepNewest == false) {
                if (full) {
                    return null;
                }
                else {
                    // stop once the next file to reuse already holds data
                    OutputFile fptr = outFiles.getLast();
                    try {
                        if (fptr.fstream.getChannel().size() > 0) {
                            full = true;
                            return null;
                        }
                    } catch (IOException e) {
                        assert (false);
                        return null;
                    }
                }
            }

            // move the last element to the beginning of the list
            OutputFile fptr = outFiles.removeLast();
            if (fptr != null) {
                fptr.openStream();
            }
            outFiles.addFirst(fptr);

            return fptr;
        }

        /**
         * With fileSize 1000, position 990 and length 20, the sum 1010 exceeds 1000, so the
         * current segment is flushed and the next one is selected.
         */
        OutputFile getFile(int length) {
            // get the current file
            OutputFile fptr = outFiles.getFirst();

            if (fptr.isFull(length)) {
                try {
                    fptr.fstream.flush();
                } catch (IOException e) {
                    assert (false);
                }
                fptr = nextFile();
            }

            return fptr;
        }

        @Override
        public void write(int oneByte) throws IOException {
            OutputFile fptr = getFile(1);
            if (fptr != null) {
                fptr.fstream.write(oneByte);
            }
        }

        @Override
        public void write(byte[] buffer) throws IOException {
            // A null segment means the ring is full in keep-oldest mode, so the data is silently
            // discarded.
            OutputFile fptr = getFile(buffer.length);
            if (fptr != null) {
                fptr.fstream.write(buffer);
            }
        }

        @Override
        public void write(byte[] buffer, int offset, int length) throws IOException {
            OutputFile fptr = getFile(length);
            if (fptr != null) {
                fptr.fstream.write(buffer, offset, length);
            }
        }

        /**
         * Segment streams are closed first so that their contents are on disk before they are read
         * back for the merge.
         */
        @Override
        public void close() throws IOException {
            Iterator<OutputFile> fptr = outFiles.iterator();
            while (fptr.hasNext()) {
                OutputFile ofile = fptr.next();
                ofile.fstream.close();
            }
            // merge all the files together
            int num = outFiles.size();
            if (num  > 1) {
                // removeLast walks from oldest to newest, so the base file receives the data in
                // capture order.
                for (int ii = 0; ii < num; ++ii) {
                    OutputFile ofile = outFiles.removeLast();
                    FileInputStream fin = new FileInputStream(ofile.file);
                    FileChannel fcIn = fin.getChannel();
                    FileChannel fcOut = super.getChannel();
                    long inSize = fcIn.size();
                    long pos = 0;
                    // transferTo may move fewer bytes than requested, so the loop advances pos
                    // until the whole segment is copied.
                    while (pos < inSize) {
                        pos += fcIn.transferTo(pos, inSize - pos, fcOut);
                    }
                    fcIn.close();
                    fin.close();
                    ofile.file.delete();
                    ofile.file.deleteOnExit();
                }
                assert(outFiles.size() == 0);
                super.flush();
                super.getChannel().close();
                super.close();
            }
            else {
                super.close();
            }
        }

        /**
         * Returns the current segment's channel, not the base file's; close therefore uses
         * super.getChannel() to reach the base file.
         */
        @Override
        public FileChannel getChannel() {
            OutputFile ofile = outFiles.getFirst();
            return ofile.fstream.getChannel();
        }

        @Override
        protected void finalize() throws Throwable {
            super.finalize();
        }

        @Override
        public void flush() throws IOException {
            // flush all the streams
            Iterator<OutputFile> fptr = outFiles.iterator();
            while (fptr.hasNext()) {
                OutputFile ofile = fptr.next();
                ofile.fstream.flush();
            }
        }

        class OutputFile {

            FileOutputStream fstream = null;
            File file = null;

            public OutputFile(String idx) {
                String fname = filename;
                if (idx != null) {
                    fname += "." + idx;
                }
                file = new File(fname);
                openStream();
            }

            /**
             * Reopening the stream truncates the file, but only when something has been written,
             * so an untouched segment keeps its existing stream.
             */
            void openStream() {
                try {
                    if (fstream == null) {
                            fstream = new FileOutputStream(file);
                    }
                    else if (fstream.getChannel().position() > 0) {
                        fstream.close();
                        fstream = new FileOutputStream(file);
                    }
                } catch (IOException e) {
                    assert (false);
                    fstream = null;
                }
            }

            boolean isFull(int length) {
                assert (fstream != null);
                try {
                    // The check counts bytes written through this stream, so a record larger than
                    // fileSize still goes into a freshly rotated, empty segment.
                    if ((fstream.getChannel().position() + length) > fileSize) {
                        return true;
                    }
                } catch (IOException e) {
                    assert (false);
                }
                return false;
            }

        }

    }

    @SuppressWarnings("boxing")
    public TransportCapture(String filename) {
        setFilename(filename);
        open();
    }

    @SuppressWarnings("boxing")
    public TransportCapture(String filename, Integer nFiles, Long fSize, Boolean capNew) {
        setFilename(filename);
        setNumFiles(nFiles);
        setFileSize(fSize);
        setCapNewest(capNew);
        open();
    }

    @Override
    public void close() {
        if (fstream == null) {
            return;
        }
        try {
            // fstream is cleared before flush and close so that later writes and flushes return
            // early even if closing throws.
            CircularFileOutputStream fptr = fstream;
            fstream = null;
            fptr.flush();
            fptr.close();
        } catch (IOException e) {
            assert (false);
        }
    }

    @Override
    public void flush() {
        if (fstream == null) {
            return;
        }
        try {
            fstream.flush();
        } catch (IOException e) {
            assert (false);
        }

    }

    @Override
    public void write(byte[] buff, int index, int num) throws IOException {
        if (fstream == null) {
            return;
        }
        fstream.write(buff, index, num);
    }

    @Override
    public void write(byte[] header, byte[] buff, int index, int num) throws IOException {
        if (fstream == null) {
            return;
        }
        // select a file with room for header and body together
        if (numFiles > 1) {
          fstream.getFile(header.length + num);
        }
        write(header, 0, header.length);
        write(buff, index, num);
    }

    void open() {
        // A null or empty name leaves fstream null, so isReady reports false and every write
        // returns without effect.
        if (filename == null || filename.length() == 0) {
            return;
        }
        try {
            fstream = new CircularFileOutputStream();
        } catch (FileNotFoundException e) {
            UIATrace.logString("Cannot open transport capture file: " + filename);
            fstream = null;
        }
    }

    public String getFilename() {
        return filename;
    }

    private void setFilename(String filename) {
        this.filename = filename;
        if (!UIATrace.isAbsolutePath(filename)) {
        }
    }

    @Override
    public boolean isReady() {
        return fstream != null;
    }

    @SuppressWarnings("boxing")
    private void setCapNewest(Boolean trim) {
        // A null argument keeps the current default, which lets the four-argument constructor
        // accept partially specified settings.
        if (trim == null) {
            return;
        }
        keepNewest = trim;
    }

    @SuppressWarnings("boxing")
    private void setNumFiles(Integer num) {
        if (num == null) {
            return;
        }
        numFiles = num;
    }

    @SuppressWarnings("boxing")
    private void setFileSize(Long size) {
        if (size == null) {
            return;
        }
        fileSize = size;
    }
}
