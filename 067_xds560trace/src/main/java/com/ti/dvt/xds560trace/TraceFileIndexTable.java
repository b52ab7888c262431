/*
 * Stores index entries in two temporary files and reads any entry back by number. Each append
 * writes the non-null fields of the shared IndexTableData as one row of the index file. Trace
 * string characters go to a separate strings file, and the row keeps only their offset and length.
 * To read entry n, a caller first sets on that same object the fields the entry was written with,
 * since only their presence matters, and then calls a fill method. The fill method computes the
 * row offset from those fields and overwrites them with the stored values. Appends and reads take
 * separate locks, and clear takes both.
 */
package com.ti.dvt.xds560trace;

import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.ui.Logger;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

class TraceFileIndexTable {

    /**
     * Byte widths used to compute row offsets: a long takes 8 bytes and an int 4, as
     * DataOutputStream writes them.
     */
    private static final int LONG_BYTE_SIZE = Long.SIZE/8;
    private static final int INT_BYTE_SIZE = Integer.SIZE/8;
    private static final int TRACE_STRINGS_INDEX_SIZE = LONG_BYTE_SIZE; // -->8
    private static final int TRACE_STRINGS_LENGTH_SIZE = INT_BYTE_SIZE; // -->4
    private File indexFile;
    private File traceStringsFile;
    /**
     * The index file is written through a buffered stream and, for ByteBuffers, straight through
     * the underlying file's channel. It is read back through a separate read-only RandomAccessFile
     * and that file's channel.
     */
    private java.io.DataOutputStream dataOutputStream;
    private java.nio.channels.FileChannel dataOutputChannel;
    private java.io.RandomAccessFile randomAccessInput;
    private java.nio.channels.FileChannel randomAccessInputChannel;
    /**
     * The strings file has its own buffered writer and read-only reader, and entries are read from
     * it by absolute position.
     */
    private java.io.DataOutputStream traceStringsOutputStream;
    private java.io.RandomAccessFile traceStringsRandomAccessInput;
    private java.nio.channels.FileChannel traceStringsRandomAccessInputChannel;
    /**
     * Count of appended rows. It is incremented only after a row is written, so during a write it
     * equals the new row's index.
     */
    private AtomicInteger entries = new AtomicInteger(0);
    /**
     * Byte offset in the strings file where the next entry's characters start. Each char is stored
     * as one byte, so the offset grows by the char count.
     */
    private long traceStringsWriteIndex = 0;
    /**
     * Scratch storage reused across string reads. The byte buffer only grows, and the char array
     * is replaced only when the length differs, so the array handed to a caller is overwritten by
     * the next read of the same length.
     */
    private ByteBuffer traceStringsByteBuffer;
    private char[] traceStringCharLocal;

    /**
     * Single parameter object shared by appends and reads; its non-null fields define the row
     * layout.
     */
    private final IndexTableData indexTableData = new IndexTableData();

    /**
     * lockAdd serializes appends and lockGet serializes reads; clear holds both while the files
     * are replaced.
     */
    private ReentrantLock lockAdd = new ReentrantLock();
    private ReentrantLock lockGet = new ReentrantLock();

    /**
     * Largest local-time list size seen so far. Each time a larger size appears, the two parallel
     * lists record the entry index and the new size, so read offsets can account for the
     * variable-length lists.
     */
    private int oldNumberOfLocalTimes = 0;
    private ArrayList<Integer> entriesWhereNumberOfLocalTimesIncreased = new ArrayList<Integer>();
    private ArrayList<Integer> numberOfLocalTimesList = new ArrayList<Integer>();
    
    ReentrantLock lockWrite = new ReentrantLock();

    /**
     * Carries one entry's values in both directions. A null field is not part of the row, so the
     * same set of fields must be non-null when an entry is written and when it is read.
     */
    class IndexTableData {

        private Long absoluteTime;
        private Long nextAbsoluteTime;
        private ArrayList<Long> absoluteLocalTime;
        private byte[] tPos;
        private Integer numberOfSamples;
        private ByteBuffer dataBufferTD;
        private ByteBuffer validBufferTD;
        private char[] traceStringsChar;

        private IndexTableData() {
        }

        /**
         * Nulls every field except tPos, which only setTpos changes.
         */
        void clear() {
            absoluteTime = null;
            nextAbsoluteTime = null;
            absoluteLocalTime = null;
            numberOfSamples = null;
            dataBufferTD = null;
            validBufferTD = null;
            traceStringsChar = null;
        }

        void setTpos(byte[] tPos) {
            this.tPos = tPos;
        }

        void setBuffers(ByteBuffer dataBufferTD, ByteBuffer validBufferTD, char[] traceStringsChar) {
            this.dataBufferTD = dataBufferTD;
            this.validBufferTD = validBufferTD;
            this.traceStringsChar = traceStringsChar;
        }

        void setAbsoluteTimeStamps(Long absoluteTime, Long nextAbsoluteTime, ArrayList<Long> absoluteLocalTime) {
            this.absoluteTime = absoluteTime;
            this.nextAbsoluteTime = nextAbsoluteTime;
            this.absoluteLocalTime = absoluteLocalTime;
        }

        void setNumberOfSamples(Integer numberOfSamples) {
            this.numberOfSamples = numberOfSamples;
        }

        Long getAbsoluteTime() {
            return absoluteTime;
        }

        Long getNextAbsoluteTime() {
            return nextAbsoluteTime;
        }

        ArrayList<Long> getAbsoluteLocalTime() {
            return absoluteLocalTime;
        }

        Integer getNumberOfSamples() {
            return numberOfSamples;
        }

        char[] getTraceStringsChar() {
            return traceStringsChar;
        }
    }

    /**
     * Both files are created and opened here, and any IOException passes to the caller.
     */
    public TraceFileIndexTable() throws IOException {
        createIndexFile();
        createTraceStringsFile();
    }

    /**
     * Uses the data model's temp directory if it exists, otherwise the default temp location. The
     * file is marked for deletion at exit, then the buffered writer, its channel and a read-only
     * reader are opened on it.
     */
    private void createIndexFile() throws IOException {
        File tempDir = new File(DataModel.getTempDir());
        if (tempDir.exists()) {
            indexFile = File.createTempFile("trace", ".index", tempDir);
        } else {
            indexFile = File.createTempFile("trace", ".index");
        }
        indexFile.deleteOnExit();
        java.io.FileOutputStream fileOutputStream = new java.io.FileOutputStream(indexFile);
        java.io.BufferedOutputStream bufferedOutputStream = new java.io.BufferedOutputStream(fileOutputStream);
        dataOutputStream = new java.io.DataOutputStream(bufferedOutputStream);
        dataOutputChannel = fileOutputStream.getChannel();
        randomAccessInput = new java.io.RandomAccessFile(indexFile, "r");
        randomAccessInputChannel = randomAccessInput.getChannel();
    }

    /**
     * Same steps as createIndexFile for the strings file, but without a write channel.
     */
    private void createTraceStringsFile() throws IOException {
        File tempDir = new File(DataModel.getTempDir());
        if (tempDir.exists()) {
            traceStringsFile = File.createTempFile("trace", ".strings", tempDir);
        } else {
            traceStringsFile = File.createTempFile("trace", ".strings");
        }
        traceStringsFile.deleteOnExit();
        java.io.FileOutputStream fileOutputStreamTraceStrings = new java.io.FileOutputStream(traceStringsFile);
        java.io.BufferedOutputStream bufferedOutputStreamTraceStrings = new java.io.BufferedOutputStream(fileOutputStreamTraceStrings);
        traceStringsOutputStream = new java.io.DataOutputStream(bufferedOutputStreamTraceStrings);
        traceStringsRandomAccessInput = new java.io.RandomAccessFile(traceStringsFile, "r");
        traceStringsRandomAccessInputChannel = traceStringsRandomAccessInput.getChannel();
    }

    /**
     * Closes the writers and readers and deletes both files, falling back to deletion at exit if a
     * delete fails. The finally block resets the counters and growth lists even if closing throws.
     * Unlike clear, this method takes no lock.
     */
    void delete() {
        try {
            dataOutputStream.close();
            randomAccessInput.close();
            traceStringsOutputStream.close();
            traceStringsRandomAccessInput.close();
        } catch (IOException e) {
            Logger.warn("Closing File Index Table and/or Trace Strings File failed.", e);
        } finally {
            if (!indexFile.delete()) {
                indexFile.deleteOnExit();
            }
            if (!traceStringsFile.delete()) {
                traceStringsFile.deleteOnExit();
            }
            entries.set(0);
            oldNumberOfLocalTimes = 0;
            entriesWhereNumberOfLocalTimesIncreased.clear();
            numberOfLocalTimesList.clear();
            traceStringsWriteIndex = 0;
        }
    }

    /**
     * Replaces both files with new empty ones. Taking the add lock and then the get lock keeps
     * appends and reads off the streams while they are closed and reopened.
     */
    void clear() throws IOException {
        lockAdd.lock();
        try {
            lockGet.lock();
            try {
                delete();
                createIndexFile();
                createTraceStringsFile();
            } finally {
                lockGet.unlock();
            }
        } finally {
            lockAdd.unlock();
        }
    }

    int entries() {
        return entries.get();
    }

    IndexTableData getIndexTableData() {
        return indexTableData;
    }

    // add an entry to the table; the parameters are in this.indexTableData
    void appendIndexTableData() {
        lockAdd.lock();
        try {
            writeIndexTableData();
            // writeIndexTableData catches and logs its IOExceptions, so the count rises even after
            // a failed write.
            entries.incrementAndGet();
        } finally {
            lockAdd.unlock();
        }
    }

    private void writeIndexTableData() {
        try {
            // Fields are written in a fixed order, and _fillIndexTableData reads them back in the
            // same order.
            if (indexTableData.absoluteTime != null) {
                dataOutputStream.writeLong(indexTableData.absoluteTime);
            }
            if (indexTableData.nextAbsoluteTime != null) {
                dataOutputStream.writeLong(indexTableData.nextAbsoluteTime);
            }
            if (indexTableData.absoluteLocalTime != null) {
                // The list length is written before its values. A length larger than any before is
                // recorded with this entry's index: sizes 1, 1, 3 for entries 0, 1, 2 record (0,
                // 1) and (2, 3).
                int numberOfLocalTimes = indexTableData.absoluteLocalTime.size();
                if (numberOfLocalTimes > oldNumberOfLocalTimes) {
                    entriesWhereNumberOfLocalTimesIncreased.add(entries());
                    numberOfLocalTimesList.add(numberOfLocalTimes);
                    oldNumberOfLocalTimes = numberOfLocalTimes;
                }

                dataOutputStream.writeInt(numberOfLocalTimes);
                for (int i = 0; i < numberOfLocalTimes; i++) {
                    dataOutputStream.writeLong(indexTableData.absoluteLocalTime.get(i));
                }
            }
            if (indexTableData.tPos != null) {
                dataOutputStream.write(indexTableData.tPos);
            }
            if (indexTableData.numberOfSamples != null) {
                dataOutputStream.writeInt(indexTableData.numberOfSamples);
            }
            // The buffered stream is flushed before ByteBuffers are written straight to the
            // channel. Without this, the buffered bytes would land after the buffer contents and
            // the row order would break.
            dataOutputStream.flush();
            if (indexTableData.dataBufferTD != null) {
                // The channel writes the buffer's remaining bytes, and the rewind resets its
                // position so the same buffer can be used again.
                dataOutputChannel.write(indexTableData.dataBufferTD);
                indexTableData.dataBufferTD.rewind();
            }
            if (indexTableData.validBufferTD != null) {
                dataOutputChannel.write(indexTableData.validBufferTD);
                indexTableData.validBufferTD.rewind();
            }

            dataOutputStream.flush();

            // Only the offset and length go into the index row. Each char is written as its low
            // byte to the strings file, so a 5-char string at offset 100 stores (100, 5) and moves
            // the next offset to 105.
            if (indexTableData.traceStringsChar != null) {
                dataOutputStream.writeLong(traceStringsWriteIndex); // 8 Bytes
                int length = indexTableData.traceStringsChar.length;
                dataOutputStream.writeInt(length); // 4 Bytes
                for (int i = 0; i < length; i++) {
                    traceStringsOutputStream.write(indexTableData.traceStringsChar[i]); 
                }
                traceStringsWriteIndex += length;
            }

            // Both streams are flushed after every row so that a reader can find the row in the
            // file.
            dataOutputStream.flush();
            traceStringsOutputStream.flush();

        } catch (IOException e) {
            Logger.error("Writing to File Index Table and/or Trace Strings File failed.", e);
        }
    }

    /**
     * Reads the given entry into the shared IndexTableData and returns it. The caller must have
     * set the same non-null fields that the entry was written with.
     */
    IndexTableData fillIndexTableData(long index) {
        return fillIndexTableData(index, false);
    }

    /**
     * Reads only the entry's absolute time, stopping right after it.
     */
    IndexTableData fillAbsoluteTimeOnly(long index) {
        return fillIndexTableData(index, true);
    }

    /**
     * Reading with no entries throws IndexOutOfBoundsException. An EOFException triggers one flush
     * of the index stream and a retry, and a failed retry is treated as an index out of range.
     * Other read errors become a RuntimeException.
     */
    private IndexTableData fillIndexTableData(long index, boolean absoluteTimeOnly) {
        lockGet.lock();
        try {
            if (entries() == 0) {
                throw new IndexOutOfBoundsException();
            }
            try {
                _fillIndexTableData(index, absoluteTimeOnly);
            } catch (EOFException e) {
                if (!flush()) {
                    throw new RuntimeException("Could not read index entry from file!");
                }
                try {
                    _fillIndexTableData(index, absoluteTimeOnly);
                } catch (IOException e1) {
                    // index into nirvana in spite of having flushed!
                    throw new IndexOutOfBoundsException();
                }
            } catch (IOException e) {
                throw new RuntimeException("Could not read index entry from file!", e);
            }
        } finally {
            lockGet.unlock();
        }
        return indexTableData;
    }

    /**
     * Computes the entry's byte offset, then reads its fields in write order. The fixed part of a
     * row is the sum of the widths of the non-null fields. The local-time list counts only its
     * 4-byte length, and the trace string counts its 12 bytes of offset and length.
     */
    private void _fillIndexTableData(long index, boolean absoluteTimeOnly) throws IOException {
        long seekPos = 0;
        int rowLength = 0;
        if (indexTableData.absoluteTime != null) {
            rowLength += LONG_BYTE_SIZE;
        }
        if (indexTableData.nextAbsoluteTime != null) {
            rowLength += LONG_BYTE_SIZE;
        }
        if (indexTableData.absoluteLocalTime != null) {
            rowLength += INT_BYTE_SIZE;
        }
        if (indexTableData.tPos != null) {
            rowLength += indexTableData.tPos.length;
        }
        if (indexTableData.numberOfSamples != null) {
            rowLength += INT_BYTE_SIZE;
        }
        if (indexTableData.dataBufferTD != null) {
            rowLength += indexTableData.dataBufferTD.capacity();
        }
        if (indexTableData.validBufferTD != null) {
            rowLength += indexTableData.validBufferTD.capacity();
        }
        if (indexTableData.traceStringsChar != null) {
            rowLength += (TRACE_STRINGS_INDEX_SIZE + TRACE_STRINGS_LENGTH_SIZE); 
        }
        seekPos = index * (long) rowLength;
        // add the variable-length local time lists of all preceding entries
        if (indexTableData.absoluteLocalTime != null) {
            // Walks the growth points from newest to oldest. Each point before index adds its size
            // times 8 bytes for every entry from that point up to the current bound. With points
            // (0, 1) and (5, 3), entry 8 adds (8-5)*3*8 = 72 and then (5-0)*1*8 = 40, for 112
            // bytes.
            long currentRecord = index;
            for (int i = this.entriesWhereNumberOfLocalTimesIncreased.size()-1; i>=0; i--) {
                int entryWhereNumberOfLocalTimesIncreased = this.entriesWhereNumberOfLocalTimesIncreased.get(i);
                if (entryWhereNumberOfLocalTimesIncreased<index) {
                    seekPos += (currentRecord-entryWhereNumberOfLocalTimesIncreased)*this.numberOfLocalTimesList.get(i)*LONG_BYTE_SIZE;
                    currentRecord = entryWhereNumberOfLocalTimesIncreased;
                }
            }
        }

        // The channel reads below share this file position, so the buffers are read right after
        // the preceding fields.
        randomAccessInput.seek(seekPos);
        if (indexTableData.absoluteTime != null) {
            indexTableData.absoluteTime = new Long(randomAccessInput.readLong());
        }
        // When only the absolute time is wanted, every later field is skipped.
        if (absoluteTimeOnly) {
            return;
        }
        if (indexTableData.nextAbsoluteTime != null) {
            indexTableData.nextAbsoluteTime = new Long(randomAccessInput.readLong());
        }
        if (indexTableData.absoluteLocalTime != null) {
            // The caller's list is refilled in place with the stored values.
            indexTableData.absoluteLocalTime.clear();
            int numberOfLocalTimes = randomAccessInput.readInt();
            for (int i = 0; i < numberOfLocalTimes; i++) {
                indexTableData.absoluteLocalTime.add(randomAccessInput.readLong());
            }
        }
        if (indexTableData.tPos != null) {
            // Fills the caller's tPos array in place, and its length sets how many bytes are read.
            randomAccessInput.read(indexTableData.tPos);
        }
        if (indexTableData.numberOfSamples != null) {
            indexTableData.numberOfSamples = new Integer(randomAccessInput.readInt());
        }
        if (indexTableData.dataBufferTD != null) {
            randomAccessInputChannel.read(indexTableData.dataBufferTD);
            indexTableData.dataBufferTD.rewind();
        }
        if (indexTableData.validBufferTD != null) {
            randomAccessInputChannel.read(indexTableData.validBufferTD);
            indexTableData.validBufferTD.rewind();
        }
        if (indexTableData.traceStringsChar != null) {
            long traceStringsIndex = randomAccessInput.readLong(); 			// 8 Bytes 
            int length = randomAccessInput.readInt(); 						// 4 Bytes
            // A buffer larger than length still reads up to its capacity, but only the first
            // length bytes are used.
            if (traceStringsByteBuffer==null || traceStringsByteBuffer.capacity()<length) {
                traceStringsByteBuffer = ByteBuffer.allocate(length);       
            } 
            // Reads at an absolute position in the strings file, independent of the channel's own
            // position.
            traceStringsRandomAccessInputChannel.read(traceStringsByteBuffer, traceStringsIndex);
            traceStringsByteBuffer.rewind();
            if (traceStringCharLocal==null || traceStringCharLocal.length!=length) {
                traceStringCharLocal = new char[length];
            }
            for (int i=0; i<length; i++) {
                // Each stored byte is widened back to a char.
                traceStringCharLocal[i] = (char)traceStringsByteBuffer.get(i);
            }
            // The returned array has exactly length chars, so callers can rely on its length
            // as the string length.
            indexTableData.traceStringsChar = traceStringCharLocal; 
        }
    }

    // write the buffered index data to disk
    private boolean flush() {
        // Uses lockWrite rather than lockAdd, so it is not held back by an append in progress. A
        // false return makes fillIndexTableData throw a RuntimeException.
        lockWrite.lock();
        try {
            dataOutputStream.flush();
        } catch (IOException e) {
            Logger.error("Flush failed.", e);
            return false;
        } finally {
            lockWrite.unlock();
        }
        return true;
    }

}
