/*
 * Spills a stream of records, each an array of IDataField, to a temporary random-access file in
 * fixed-size blocks and reads them back by position. processInput copies each incoming record into
 * an in-memory write block. When a block fills or a flush is requested, it serializes the whole
 * block, appends it to the file and records the block's offset in fileRecordPointer.
 * getReferenceToRecord answers from the cached first record, the write block, the current read
 * block or the previous read block, and otherwise reloads the needed block from the file through
 * that offset. Fields are written with a class key and read back by externalizing into a prototype
 * kept in keyClass, so the same map must have seen each type written first. storage stays null
 * until a processInput call with null data and code -1 (re)creates the file and resets the
 * buffers.
 */
package com.ti.dvt.datamodel.core;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;

public class BufferedIO {

    /**
     * Number of records per block; every buffer array and every written block has this many slots,
     * so setBufferSize only takes effect at the next Initialize.
     */
    private int rwBufSize = 1000; // read/write buffer size

    private boolean debug = false;

    private boolean debug1 = false;

    /**
     * Code passed by flushBufferedIOData so processInput appends the partial write block; it
     * differs from -1, which processInput treats as a reset request.
     */
    private final int FLUSH = -9; // flush code

    /**
     * Set by the first flushBufferedIOData call, so the remaining block is appended at most once.
     */
    private boolean flushBuffer;

    /**
     * Maps the hashCode of a field's class name to a field instance of that class; writing
     * registers the first instance seen, and reading externalizes into that instance and clones
     * it.
     */
    private HashMap<Integer, IDataField> keyClass;

    /**
     * Last record stored by processInput; it points at the copy held in writeBuffer, not the
     * caller's array.
     */
    private IDataField[] processedRecord;

    private boolean bFilterAndSort;

    private String fileName;

    private File f;

    /**
     * Count of stored records; it is also the position of the next write, and reads at or above it
     * return null.
     */
    private int numOfRecordsProcessed; // number of records processed

    // Buffered IO
    private int[] rdRecIn;

    /**
     * Record ids for readBufferPrev, which holds the block loaded before the current one, so
     * paging one block back needs no file read.
     */
    private int[] rdRecInPrev; // buffer previous history

    /**
     * Record id stored in each write slot; -1 marks an empty slot and is written to the file as
     * is.
     */
    private int[] wrRecIn;

    private Object[][] readBuffer;

    private Object[][] readBufferPrev;// 2nd Buffer to buffered data store

    /**
     * Copy of record 0, kept once its block is read so later reads of index 0 skip the file while
     * it is set.
     */
    private Object[] readRec0;

    private Object[][] writeBuffer;

    /**
     * Backing file stream; the copy constructor shares it, so closing it through one instance
     * closes it for both.
     */
    private RandomAccessFile storage;

    /**
     * File offset of each written block, indexed by block number (position / rwBufSize); each
     * offset points at the block's int length prefix.
     */
    private ArrayList<Long> fileRecordPointer;

    public BufferedIO() {
        // toString is not overridden, so the text after '@' is the identity hash in hex;
        // getFileName() is still null here, so the name ends in "_null.dat".
        String tmpName = toString().substring(toString().indexOf('@') + 1) + "_" + getFileName() + ".dat";
        fileName = DataModel.getAbsoluteTempFileName(tmpName);
        Initialize();
        keyClass = new HashMap<Integer, IDataField>();
    }

    /**
     * Buffer size and mode are copied before Initialize so the new arrays get the right length,
     * and the shared state is taken after it because Initialize resets the record count and the
     * offset list. The file, class map, offsets and write block are shared with the source; only
     * the read caches are new.
     */
    public BufferedIO(BufferedIO aBufferedIO) {
        fileName = aBufferedIO.getFileName();
        rwBufSize = aBufferedIO.getBufferSize(); // read/write buffer size
        bFilterAndSort = aBufferedIO.getFilterAndSort();
        Initialize();
        numOfRecordsProcessed = aBufferedIO.getNumOfRecordsProcessed();
        processedRecord = aBufferedIO.getProcessedRecord();
        storage = aBufferedIO.storage;
        keyClass = aBufferedIO.keyClass;
        fileRecordPointer = aBufferedIO.fileRecordPointer;
        wrRecIn = aBufferedIO.wrRecIn;
        writeBuffer = aBufferedIO.writeBuffer;
    }

    public void setDebug(boolean b) {
        debug = b;
        debug1 = b;
    }

    public HashMap getKeyClassMap() {
        return keyClass;
    }

    public void setFileName(String fName) {
        fileName = fName;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Closes the stream but leaves the file on disk, unlike close(), which also deletes it.
     */
    public void closeFile() {
        // close file
        try {
            storage.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setBufferSize(int n) {
        rwBufSize = n;
    }

    public int getBufferSize() {
        return rwBufSize;
    }

    public void setFilterAndSort(boolean b) {
        bFilterAndSort = b;
    }

    public boolean getFilterAndSort() {
        return bFilterAndSort;
    }

    public void setNumOfRecordsProcessed(int i) {
        numOfRecordsProcessed = i;
    }

    public int getNumOfRecordsProcessed() {
        return numOfRecordsProcessed;
    }

    public IDataField[] getProcessedRecord() {
        return processedRecord;
    }

    /**
     * Closes the storage and deletes the backing file.
     */
    public void close() {
        // Does nothing unless createRandomAccessFile has set both the file and the stream.
        if (f != null && storage != null) {
            try {
                storage.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            f.delete();
        }
    }

    /**
     * Initialize data fields
     */
    public void Initialize() {
        // buffered io
        // buffers
        readBuffer = new Object[rwBufSize][];
        readBufferPrev = new Object[rwBufSize][];
        writeBuffer = new Object[rwBufSize][];
        // 1st records
        readRec0 = null;

        // record identifier for each buffer
        rdRecIn = new int[rwBufSize];
        rdRecInPrev = new int[rwBufSize];
        wrRecIn = new int[rwBufSize];
        // Every slot starts with no record and id -1, the empty marker.
        for (int i = 0; i < rwBufSize; i++) {
            readBuffer[i] = null;
            readBufferPrev[i] = null; // initialize buffer history
            writeBuffer[i] = null;
            rdRecIn[i] = -1;
            rdRecInPrev[i] = -1;// init buffer history
            wrRecIn[i] = -1;

        }

        // reset number of records processed
        numOfRecordsProcessed = 0;

        // reset
        if (fileRecordPointer != null) {
            // Dropping the old offsets makes every block already on file unreachable, since
            // getReferenceToRecord only reads blocks listed here.
            fileRecordPointer.clear();
            fileRecordPointer = null; // clean pointer
        }
        // tracking file pointer
        if (fileRecordPointer == null) {
            fileRecordPointer = new ArrayList<Long>();
        }
    }

    /**
     * Closes any previous stream and deletes its file before opening a new one at fileName in "rw"
     * mode; on failure the error is only printed.
     */
    public synchronized void createRandomAccessFile() {
        try {
            if (f != null) {
                storage.close();
                f.delete();
                f = null;
                storage = null;
            }
            f = new File(fileName);
            storage = new RandomAccessFile(f, "rw");
        } catch (IOException ioErr) {
            System.err.println("Could not open!!!");
            System.err.println(ioErr);
        }
    }

    /**
     * Get reference of record in incoming buffered data
     * 
     * @param inRecord
     *            is the record requested
     * @param indx
     *            is the address
     * @return Object[]
     */
    public synchronized Object getReferenceToRecord(int inRecord, int indx) {
        int rdBufPosition = 0;
        IDataField[] df = null;
        byte[] byteArrBuf = null;
        // inRecord is the record id to match and indx the position; only the position selects the
        // block and slot.
        int iRecord = indx;
        int numOfFields = 0;
        int bufSize = 0;
        Long recPointer_start = 0L;
        ByteArrayInputStream bais = null;
        BufferedInputStream bufis = null;
        DataInputStream is = null;
        byteArrBuf = null;

        // check record number bounds
        if (iRecord > numOfRecordsProcessed - 1) {
            // Positions at or beyond the stored count give null; with 5 records stored, index 5
            // returns here.
            return null;
        }

        // return block
        rdBufPosition = rwBufSize * (iRecord / rwBufSize);

        // check if in range
        if (iRecord == 0 && readRec0 != null && readRec0[0] != null) {
            // Lookups go from cheapest to dearest: cached record 0, the write slot, the current
            // read slot, then the previous read slot, each accepted only if its id equals
            // inRecord. With rwBufSize 1000 and indx 2345, the block starts at 2000 and the slot
            // is 345.
            return readRec0;
        } else if (wrRecIn[iRecord - rdBufPosition] == inRecord) {
            return writeBuffer[iRecord - rdBufPosition];
        } else if (rdRecIn[iRecord - rdBufPosition] == inRecord) {
            return readBuffer[iRecord - rdBufPosition];
        } else if (rdRecInPrev[iRecord - rdBufPosition] == inRecord) {
            return readBufferPrev[iRecord - rdBufPosition];
        }

        if (debug) {
            System.err.println("Read " + this.getClass().getName() + this.hashCode()
                    + ", RecId:" + iRecord + "\t Block:" + (rwBufSize * (iRecord / rwBufSize)) + "-" + (rwBufSize + (rwBufSize * (iRecord / rwBufSize))));
        }

        // for random access /overwriting
        if (fileRecordPointer.size() <= (iRecord / rwBufSize)) {
            if (debug1) {
                System.err.println("Error! Class:BufferedIO, Method:getReferenceToRecord:" + fileRecordPointer.size());
            }
            // The block holding indx must already be on file; indx 2345 needs at least three
            // offsets.
            return null;
        }

        // start point
        recPointer_start = fileRecordPointer.get((iRecord / rwBufSize));

        try {
            /* the cursor */
            storage.seek(0);
            /* move to location of buffer record */
            storage.seek(recPointer_start);
            // read in buffer size
            bufSize = storage.readInt();
            // A zero length prefix means an empty block, so there is nothing to parse.
            if (bufSize == 0) {
                return null;
            }
            // create buffer
            byteArrBuf = new byte[bufSize];
            // read in byte array
            storage.readFully(byteArrBuf);
            // filter buffer
            bais = new ByteArrayInputStream(byteArrBuf);
            bufis = new BufferedInputStream(bais);
            is = new DataInputStream(bufis);
            // Parsing follows the layout written by processInput: per slot an id and a field
            // count, then a class key and externalized data per field. All rwBufSize slots are
            // read, because empty slots were written with a count of 0.
            int rin = 0;
            // read buffer
            for (int r = 0; r < rwBufSize; r++) {
                // create record
                rin = is.readInt();
                numOfFields = is.readInt();
                // fields
                df = new IDataField[numOfFields];
                for (int i = 0; i < numOfFields; i++) {
                    // The prototype found for the key is loaded in place and then cloned, so each
                    // field gets its own object.
                    int key = is.readInt();
                    // get class
                    IDataField typeAsObject = keyClass.get(key);
                    // load
                    typeAsObject.readExternal(is);
                    // set objects
                    df[i] = (IDataField) typeAsObject.clone();
                    // An empty Label is replaced by a fresh Label instead of a clone of the shared
                    // prototype.
                    if (df[i] instanceof Label) {
                        if (((Label) df[i]).toString().equalsIgnoreCase("")) {
                            df[i] = new Label();
                        }
                    }
                } // create objects stored
                // reference incoming buffer address
                rdBufPosition = rwBufSize * (iRecord / rwBufSize);
                // A populated slot is cloned into the history with its id before being
                // overwritten, so the block loaded earlier stays reachable.
                if (readBuffer[r] != null && readBuffer[r].length > 0 && readBuffer[r][0] != null) {
                    // buffer previous history - page back
                    int ln = readBuffer[r].length;
                    readBufferPrev[r] = new IDataField[ln];
                    for (int k = 0; k < ln; k++) {
                        readBufferPrev[r][k] = ((IDataField) readBuffer[r][k]).clone();// history
                    }
                    // buffer
                    rdRecInPrev[r] = rdRecIn[r];// buffer history
                }
                // remove old buffer
                readBuffer[r] = null;
                // save array of record objects
                readBuffer[r] = new IDataField[numOfFields];
                // copy
                for (int j = 0; j < df.length; j++) {
                    // set value
                    readBuffer[r][j] = df[j].clone();
                }
                // remove
                df = null;
                // set buffer position
                rdRecIn[r] = rin;

            }
            // set first record in
            if (readBuffer[0] != null && readRec0 == null && iRecord == 0) {
                // create object reference
                readRec0 = new IDataField[readBuffer[0].length];
                // read first record
                for (int i = 0; i < readBuffer[0].length; i++) {
                    // Record 0 is cached only when block 0 is loaded for index 0 and no copy
                    // exists yet.
                    readRec0[i] = (IDataField) ((IDataField[]) readBuffer[0])[i].clone();
                }
            }
            // close
            is.close();
            bufis.close();
            bais.close();
            // remove
            is = null;
            bufis = null;
            bais = null;
            byteArrBuf = null;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // The slot is returned by position alone, whatever id it now holds.
        return readBuffer[iRecord - rdBufPosition];
    }

    /**
     * flush remaining buffered data
     */
    public void flushBufferedIOData() {
        // Acts only while the count is at most one block; with rwBufSize 1000 and 1500 records
        // stored, it returns without writing.
        if (getNumOfRecordsProcessed() > getBufferSize()) {
            return;
        }
        // flush remaining record
        if (!flushBuffer) {
            // FLUSH makes processInput append the current write block and return without storing a
            // record.
            if (debug) {
                System.err.println("Flush BufferedIO !!!");
            }
            // write to file then clean reference
            processInput(null, FLUSH); // end of data
        }
        // reset
        flushBuffer = true;
    }

    /**
     * Stores one record at position numOfRecordsProcessed, tagged with id iRecord, or handles a
     * control code when data is null: -1 recreates the file and resets, while FLUSH or another
     * negative code appends the write block. The caller's fields are cloned, so later changes to
     * data do not reach the buffer.
     */
    public synchronized void processInput(IDataField[] data, int iRecord) {
        // assign object reference from operators
        IDataField[] record = null;
        byte[] byteArrBuf = null;
        int wrBufPosition = 0;
        boolean bflush = iRecord == FLUSH;
        // Without filter-and-sort the id equals the position, so lookups in getReferenceToRecord
        // match by position.
        if (!bFilterAndSort && data != null) { // override sort order
            // Calls with null data keep their code, so the reset branch below is still reached
            // in this mode.
            iRecord = numOfRecordsProcessed;
        }
        // Checked before any write, so -1 never flushes; it drops all blocks written so far.
        if ((data == null) && (iRecord == -1)) {
            createRandomAccessFile();
            Initialize();
            return;
        }

        ByteArrayOutputStream baos = null;
        BufferedOutputStream bos = null;
        DataOutputStream os = null;
        byteArrBuf = null;
        try {

            // The first test is true only when the count is a nonzero multiple of rwBufSize. With
            // rwBufSize 1000, count 1000 gives 1000 against 0, so records 0–999 are written before
            // record 1000 reuses their slots. Count 0 gives 0 against 0, since -1/1000 is 0 in
            // Java.
            if (((rwBufSize * (numOfRecordsProcessed / rwBufSize)) != (rwBufSize * ((numOfRecordsProcessed - 1) / rwBufSize))) || ((data == null) && ((iRecord < 0) || (bflush)))) {
                // open cached byte stream
                baos = new ByteArrayOutputStream();
                // open buffered output
                bos = new BufferedOutputStream(baos);
                os = new DataOutputStream(bos);
                // All rwBufSize slots are written, so every block has the same slot count; each
                // slot holds whatever record was last placed there.
                for (int r = 0; r < rwBufSize; r++) {
                    // set object reference
                    record = (IDataField[]) writeBuffer[r];
                    // record identifier
                    os.writeInt(wrRecIn[r]);
                    // write buffer item
                    if (record != null) {
                        os.writeInt(record.length);
                        for (int i = 0; i < record.length; i++) {
                            // get type
                            String str = record[i].getClass().getName();
                            // The key is the hash of the class name; the first field seen of each
                            // class becomes the prototype that reading externalizes into.
                            int key = str.hashCode();
                            if (!keyClass.containsKey(key)) {
                                keyClass.put(key, record[i]);
                            }
                            // load keyClass
                            os.writeInt(key);
                            // write
                            record[i].writeExternal(os);
                        }
                    } else {
                        // A count of 0 marks an empty slot; its id is still written before it.
                        os.writeInt(0);
                    }
                }
                // flush
                os.flush();
                bos.flush();
                // buffer
                baos.flush();
                // xfer to byte array
                byteArrBuf = baos.toByteArray();

                // remove reference
                record = null;

                if (debug) {
                    // debug
                    System.err.println("Write " + this.getClass().getName() + this.hashCode()
                            + ", RecId:" + numOfRecordsProcessed + "\t Block:" + (rwBufSize * (numOfRecordsProcessed / rwBufSize)) + "-"
                            + (rwBufSize + (rwBufSize * (numOfRecordsProcessed / rwBufSize))));
                }

                // start of this record
                long pos = storage.length();
                // Blocks are appended at the end of the file, and the saved offset is that of the
                // length prefix written next.
                storage.seek(pos);
                // remember block start
                fileRecordPointer.add(new Long(pos));

                // buffer size
                storage.writeInt(byteArrBuf.length);
                // write buffer
                storage.write(byteArrBuf);
                // remember what pos is
                pos = storage.getFilePointer();

                // clean up
                os.close();
                bos.close();
                baos.close();
                baos = null;
                bos = null;
                os = null;
                byteArrBuf = null;

                // Control calls stop after writing the block; a normal record continues into the
                // first slot of the new block.
                if ((data == null) && ((iRecord < 0) || (bflush))) {
                    return;
                }
            }
            // reference pointer
            wrBufPosition = rwBufSize * (numOfRecordsProcessed / rwBufSize);
            // clear current buffer position
            writeBuffer[numOfRecordsProcessed - wrBufPosition] = null;
            // alloc space for fields
            writeBuffer[numOfRecordsProcessed - wrBufPosition] = new IDataField[data.length];
            // copy fields
            for (int i = 0; i < data.length; i++) {
                // The slot index is the count minus the block start, so count 1234 with rwBufSize
                // 1000 goes to slot 234.
                writeBuffer[numOfRecordsProcessed - wrBufPosition][i] = (IDataField) data[i].clone();
            }
            // set record number
            wrRecIn[numOfRecordsProcessed - wrBufPosition] = iRecord;

            // increment number of records processed
            numOfRecordsProcessed++;

            // Points at the stored copy in the slot just filled.
            processedRecord = (IDataField[]) writeBuffer[(numOfRecordsProcessed - 1) - wrBufPosition];

        } catch (IOException e) {
            // If writing the block fails, the record is neither stored nor counted, because both
            // steps come after the write.
            e.printStackTrace();
        } // end of catch
    }
}
