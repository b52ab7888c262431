/*
 * Passes bytes through from a wrapped input stream and copies each byte read into a file. Only the
 * single-byte read is overridden, but InputStream's default bulk read calls it byte by byte, so
 * bulk reads are copied too.
 */
package com.ti.dvt.socketlogs;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileBufferInputStream extends InputStream {

    InputStream in = null;
    FileOutputStream fileOut = null;

    public FileBufferInputStream(InputStream piped, String out)
            throws FileNotFoundException {
        in = piped;
        try {
            openFile(out);
        } catch (IOException e) {
            // Any failure to create the file surfaces as a FileNotFoundException with no message.
            fileOut = null;
            FileNotFoundException ex = new FileNotFoundException();
            throw ex;
        }
    }

    public int read() throws IOException {
        int val = in.read();
        // Copy every byte read to the output file, but not the end-of-stream marker.
        if (fileOut != null && val != -1)
            fileOut.write(val);
        return val;
    }

    public void close() throws IOException {
        closeFile();
        super.close();
    }

    private FileOutputStream openFile(String fileName) throws IOException {
        // A null or empty name leaves no file open, so bytes just pass through.
        if (fileName == null || fileName.length() == 0)
            return null;
        closeFile();
        fileOut = new FileOutputStream(fileName);
        return fileOut;
    }

    private void closeFile() throws IOException {
        if (fileOut != null) {
            fileOut.flush();
            fileOut.close();
            fileOut = null;
        }
    }

}
