/*
 * Stores a stream of records (arrays of IDataField) in a temporary random-access file, in pages of
 * rwBufSize records, and serves them back by position. processInput serializes each record into a
 * slot of the current write page, tagged with an index. When a page fills, writeData appends it to
 * the file and records its offset. getReferenceToRecord checks the write page and then the current
 * and previous read pages, and loads a whole page from the file only on a miss. configure must run
 * first, because decoding uses the field prototypes it creates. processInput(null, -1) creates the
 * file and resets all paging state.
 */
package com.ti.dvt.datamodel.core;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;

public class FileBuffer {
	/**
	 * Records per page. Initialize sizes every page array from it, so a new value takes effect
	 * only at the next Initialize.
	 */
	private int rwBufSize = 1000;
	private final int FLUSH = -9;
	/**
	 * Payload bytes of the current write page, not counting the 4-byte slot tags. It is reset
	 * after each page is written.
	 */
	private int totalStorageSize;
	private int fieldCount; 
	private IChannelDescriptor format;
	/**
	 * One prototype per field. readExternal fills it in place and the result is cloned, so all
	 * decoding shares these instances.
	 */
	private IDataField[] readRecord;
	private boolean flushBuffer;
	private HashMap<Integer, IDataField> keyClass;  // key class map

    private boolean bFilterAndSort;
	private String fileName;
	private File f;
	private int numOfRecordsProcessed;
	/**
	 * Per-slot tags for the current read page, the previous read page and the write page; -1 marks
	 * an empty slot.
	 */
	private int rdRecIn[], rdRecInPrev[], wrRecIn[];
	/**
	 * readBufferPrev keeps the page replaced by the last load, so switching between two pages
	 * avoids a file read. readRec0 caches record 0 of the first page.
	 */
	private Object readBuffer[][], readBufferPrev[][], readRec0[];
	private ByteBuffer writeBuffer[];
	private RandomAccessFile storage;
	private ArrayList<Long> fileRecordPointer;

	public FileBuffer() {
		String tmpName = toString().substring(toString().indexOf('@') + 1) + "_" + getFileName() + ".dat";
		fileName = DataModel.getAbsoluteTempFileName(tmpName);
		Initialize();
		keyClass = new HashMap<Integer, IDataField>();		
	}
	
	/**
	 * The copy shares the source's file handle, write page, write tags, page offsets and key map,
	 * but gets its own read pages and prototypes. Initialize must run before fileRecordPointer is
	 * assigned, because Initialize clears that list; afterwards it would empty the source's list.
	 * f is not copied, so close() on the copy returns at once, while closeFile() closes the shared
	 * file.
	 */
	public FileBuffer(FileBuffer aBufferedIO) {
		fileName = aBufferedIO.getFileName();
        rwBufSize = aBufferedIO.getBufferSize();
        bFilterAndSort = aBufferedIO.getFilterAndSort();
        Initialize();
		numOfRecordsProcessed = aBufferedIO.getNumOfRecordsProcessed();
        storage = aBufferedIO.storage;
        keyClass = aBufferedIO.keyClass;
        fileRecordPointer = aBufferedIO.fileRecordPointer;
        wrRecIn = aBufferedIO.wrRecIn;
        writeBuffer = aBufferedIO.writeBuffer;
        format = aBufferedIO.format;
        if (format != null)
        	fieldCount = aBufferedIO.format.fieldCount();
        configure(format);
        // Set after configure, which clears it: the shared write page already holds these bytes.
        totalStorageSize = aBufferedIO.totalStorageSize;
	}
	
	public HashMap getKeyClassMap(){
		return keyClass;
	}
	
	public void setFileName(String fName) {
		fileName = fName;
	}
	
	public String getFileName() {
		return fileName;
	}
	
	
	public void closeFile() {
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
		this.numOfRecordsProcessed = i;
	}

	public int getNumOfRecordsProcessed() {
		return numOfRecordsProcessed;
	}
	
	public void close() {
		if (f == null || storage == null)
			return;

		try {
			storage.close();				
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (f.exists()) f.delete();
	}
	
	/**
	 * New arrays are allocated rather than cleared, so a copy made earlier keeps the old write
	 * page. Resetting all tags to -1 means no lookup matches until data is written again.
	 * flushBuffer is not reset here.
	 */
	public void Initialize() {
		readBuffer = new Object[rwBufSize][];
		readBufferPrev = new Object[rwBufSize][];
		writeBuffer = new ByteBuffer[rwBufSize];
		readRec0 = null;
		rdRecIn = new int[rwBufSize];
		rdRecInPrev = new int[rwBufSize];
		wrRecIn = new int[rwBufSize];
		for (int i = 0; i < rwBufSize; i++) {
			readBuffer[i] = null;
			readBufferPrev[i] = null;
			writeBuffer[i] = null;
			rdRecIn[i] = -1;
			rdRecInPrev[i] = -1;
			wrRecIn[i] = -1;
		}
		numOfRecordsProcessed = 0;
		if (fileRecordPointer != null) {
			fileRecordPointer.clear();
			fileRecordPointer  = null;
		}
		if (fileRecordPointer == null)
			fileRecordPointer = new ArrayList<Long>();
		totalStorageSize = 0;
	}
	
	/**
	 * Any file this instance created before is closed and deleted, and then a fresh file is opened
	 * under the same name. If opening fails, a message is printed and storage is not assigned.
	 */
	public synchronized void createRandomAccessFile() {	

		try {
			if (f != null)
			{
				if (storage != null)
				{
					try{storage.close();} catch (IOException ioErr){}
				}
				storage = null;
				try{f.delete();} catch (SecurityException secErr){}
				f = null;
			}

			// Create the backing file; it is removed when the JVM exits
			f = new File(fileName);
			f.deleteOnExit();
			storage = new RandomAccessFile(f, "rw");
			
		} catch (IOException ioErr){ System.err.println("Could not open!!!"); System.err.println(ioErr); }
	}

	/**
	 * Loads each field class named by the format and calls its no-arg constructor. If a class
	 * cannot be loaded or instantiated, its slot stays null.
	 */
	public void configure(IChannelDescriptor format)
	{
		if (format == null) return;
		this.format = format;
		fieldCount = format.fieldCount();
		readRecord = new IDataField[fieldCount];
		Class type = IDataField.class;
		int i = fieldCount; 
		while (i-- > 0)
		{
			Object obj = null;
			try
			{
				String typeAsString = format.fieldType(i).getName();
				type = Class.forName(typeAsString);
				obj = type.newInstance();
				readRecord[i] = (IDataField) obj;
			}
			catch (ClassNotFoundException e4)
			{
				e4.printStackTrace();
			}
			catch (InstantiationException e5)
			{
				e5.printStackTrace();
			}
			catch (IllegalAccessException e6)
			{
				e6.printStackTrace();
			}
		}
		totalStorageSize = 0;
	}
	
	/**
	 * Decodes one record straight from its write-page buffer. The position is reset before and
	 * after, so the same buffer can be decoded again later; writeData uses array() and is not
	 * affected.
	 */
	private IDataField[] readData(ByteBuffer bb)
	{
		IDataField df[] = (IDataField[])null;
		
		bb.position(0);
		df = new IDataField[fieldCount];

		for (int i = 0; i < fieldCount; i++ )
		{
			readRecord[i].readExternal(bb);
			df[i] = (IDataField) readRecord[i].clone();
			// empty labels are replaced by a fresh instance
			if ((df[i] instanceof Label) && ((Label) df[i]).toString() .equalsIgnoreCase(""))
				df[i] = new Label();
		}
		bb.position(0);

		return df;
	}
	
	/**
	 * Loads the page that contains iRecord. The page has a size header written by
	 * RandomAccessFile.writeInt, then for each slot a native-order int tag and the record's
	 * fields. Each slot's old record is deep-cloned into the previous-page buffer before it is
	 * overwritten. Returns the page's first position, for example 2000 for record 2345 with
	 * 1000-record pages, or -1 if the header says zero bytes.
	 */
	private int readData(int iRecord) 
	{		
		int rdBufPosition = 0, i = 0,  r = 0;
		IDataField df[] = (IDataField[])null;
		byte byteArrBuf [] = (byte[])null;
		ByteBuffer rd_bbuf = null; 
		byteArrBuf = (byte[])null;

		int numOfFields = 0, bufSize = 0;
		Long recPointer_start = 0L;
		
		recPointer_start = fileRecordPointer.get(iRecord/rwBufSize);

		try {	
			storage.seek(0);
			storage.seek(recPointer_start);
			bufSize =  storage.readInt();
			if (bufSize == 0)
				return -1;
			// The header excludes the tags, so 4 bytes per slot are added back here.
			byteArrBuf = new byte[bufSize + rwBufSize * 4];
			storage.readFully(byteArrBuf);
			rd_bbuf = ByteBuffer.wrap(byteArrBuf);
			rd_bbuf.order(ByteOrder.nativeOrder());
			int rin = 0;
            // Every slot is decoded as fieldCount fields.
            for (r = 0; r < rwBufSize; r++) { // scan one buffer content
                rin = rd_bbuf.getInt();
                // scan all fields in one record, df will contain all fields for that record
                numOfFields = fieldCount;
                df = new IDataField[numOfFields];
                for (i = 0; i < numOfFields; i++) {
                    readRecord[i].readExternal(rd_bbuf);
                    df[i] = (IDataField) readRecord[i].clone();
                    if ((df[i] instanceof Label) && ((Label) df[i]).toString().equalsIgnoreCase(""))
                        df[i] = new Label();
                }

                rdBufPosition = rwBufSize * (iRecord / rwBufSize);

                if (readBuffer[r] != null && readBuffer[r][0] != null) {
                    int ln = ((IDataField[]) readBuffer[r]).length;
                    readBufferPrev[r] = new IDataField[ln]; // allocate a record
                    for (int k = 0; k < ln; k++)
                        readBufferPrev[r][k] = (IDataField) (((IDataField) readBuffer[r][k]).clone());
                    rdRecInPrev[r] = rdRecIn[r];
                }

                readBuffer[r] = null; // clean buffer
                readBuffer[r] = new IDataField[numOfFields];
                for (int j = 0; j < df.length; j++) {
                    // copy contents of a record to the buffer
                    readBuffer[r][j] = (IDataField) df[j].clone();
                }
                
                df = (IDataField[]) null;

                rdRecIn[r] = rin;

            }
			if (readBuffer[0] != null && readRec0 == null && iRecord == 0)
			{
				readRec0 = new IDataField[((IDataField[])readBuffer[0]).length];
				for (i = 0; i < ((IDataField[])readBuffer[0]).length; i++)
				{

					readRec0[i] = (IDataField) ((IDataField[]) readBuffer[0])[i].clone();
				}
			}			
		}
		catch(IOException e){
			e.printStackTrace();
		}
		finally {
			rd_bbuf = null; 
			byteArrBuf = (byte[])null;
		}
		return rdBufPosition;
	}
		
	/**
	 * indx is the position and inRecord is the tag the slot must carry, which tells apart records
	 * from different pages that share a slot. Record 0 is returned from its cache without a tag
	 * check. The load at the end needs the page's offset to exist already. Example with
	 * 1000-record pages: indx 2345 checks slot 345, and on a miss needs at least 3 written pages.
	 */
	public synchronized Object getReferenceToRecord(int inRecord, int indx)
	{            
		int rdBufPosition = 0, iRecord = indx;
		
		if (iRecord > (numOfRecordsProcessed-1))
			return null;

		rdBufPosition = rwBufSize * (iRecord / rwBufSize);
			
		//pick rec[0] directly
		if (iRecord == 0 && readRec0 != null && readRec0[0] != null){
			return readRec0;
		}
		// Check to see if record is in the write buffer page
		if (wrRecIn[iRecord - rdBufPosition] == inRecord)
		{
			// Decoded on each call, so the caller gets a new array, while the read pages hand out
			// their stored arrays.
			return readData(writeBuffer[iRecord - rdBufPosition]);
		}
			
		if (rdRecIn[iRecord - rdBufPosition] == inRecord)
		{
			return readBuffer[iRecord - rdBufPosition];
		}
		
		//check for the lagged buffer   
		if (rdRecInPrev[iRecord - rdBufPosition] == inRecord){
			return readBufferPrev[iRecord - rdBufPosition];
		}
		
		if (fileRecordPointer.size() <= iRecord/rwBufSize){
			return null;
		}
		// record not buffered; load its page from the file
		rdBufPosition = readData(iRecord);

		if (rdBufPosition < 0)
			return null;
		return readBuffer[iRecord - rdBufPosition];
        
	}
	
	/**
	 * Writes the partial page only while no more than one page of records has been processed. It
	 * also acts only once per instance, because flushBuffer is set here and no method of this
	 * class clears it.
	 */
	void flushBufferedIOData()
	{

        if (getNumOfRecordsProcessed() > getBufferSize())
            return;

		// only flush once
		if (flushBuffer) return;

		//we need this piece to write the last page
		processInput(null, FLUSH);
		
		flushBuffer = true;
	}
	
	/**
	 * Appends the page at the end of the file and adds its offset as the next page entry. Each of
	 * the rwBufSize slots writes a 4-byte tag and then its bytes if present, which gives
	 * totalStorageSize + 4*rwBufSize bytes. totalStorageSize is reset even if the write fails.
	 */
	private void writeData()
	{
		int r = 0;
		ByteBuffer bb = null, wr_bbuf = null; 
		byte[] byteArrBuf = (byte[])null; 
		byteArrBuf = (byte[])null;

		wr_bbuf = ByteBuffer.allocate(totalStorageSize + (rwBufSize * 4));
		wr_bbuf.order(ByteOrder.nativeOrder());

////////////Writing to buffer ////////////////////////////////////////////////////////////////////////////////////////
		for (r = 0; r < rwBufSize; r++)
		{
			bb = writeBuffer[r]; 
			wr_bbuf.putInt(wrRecIn[r]);
			if (bb != null)
			{
				wr_bbuf.put(bb.array());
			}
		}
		byteArrBuf = wr_bbuf.array();

//////// Write to file //////////////////////////////////////////////////////////////////////////////////////////////
		try {
			long pos = storage.length();
			// append the page at the end of the file
			storage.seek(pos);
			fileRecordPointer.add(new Long(pos));
			storage.writeInt(totalStorageSize);
			storage.write(byteArrBuf);
			pos = storage.getFilePointer();
		}
		catch(IOException e){
			e.printStackTrace();
		}
		finally {
			totalStorageSize = 0;
			byteArrBuf = (byte[])null;
			wr_bbuf = null; 
		}
	}

	/**
	 * Appends one record to the write page. With null data it is a control call instead: iRecord
	 * -1 recreates the file and resets everything, and any other negative value, or FLUSH, writes
	 * the current page and returns.
	 */
	public synchronized void processInput(IDataField[] data, int iRecord)
	{
		int i = 0, wrBufPosition = 0;

		boolean bflush = (iRecord == FLUSH) ? true : false;

        // When filter and sort are disabled we use the numOfRecordsProcessed as record index;
        // calls with null data keep their code, so the reset branch below is still reached.
        if (bFilterAndSort == false && data != null)
            iRecord = numOfRecordsProcessed;

		if (data == null && iRecord == -1) // create new file
		{
			createRandomAccessFile();
			Initialize();
			return;
		}
			
		// A full page is written when the count reaches a positive multiple of rwBufSize. With
		// 1000-record pages, count 1000 gives 1000*1 != 1000*0, while count 0 gives 0 on both
		// sides because -1/1000 truncates to 0.
		if ((rwBufSize * (numOfRecordsProcessed / rwBufSize)) != (rwBufSize * ((numOfRecordsProcessed - 1) / rwBufSize)) ||  (data == null && (iRecord < 0 || bflush))) //flush data
		{
			writeData(); //after the last record of a page,  data is flushed
			if (data == null && (iRecord < 0 || bflush))
				return;
		}

		wrBufPosition = rwBufSize * (numOfRecordsProcessed / rwBufSize);
		writeBuffer[numOfRecordsProcessed - wrBufPosition] = null;
		
		int storageSize = 0;
		for (i = 0; i < data.length; i++)
		{
			storageSize += data[i].getStorageSize();
		}
		
		totalStorageSize += storageSize;
		ByteBuffer bbuf = null;
		bbuf = ByteBuffer.allocate(storageSize);
		bbuf.order(ByteOrder.nativeOrder());
		writeBuffer[numOfRecordsProcessed - wrBufPosition] = bbuf;		
		for (i = 0; i < data.length; i++)
		{
			data[i].writeExternal(bbuf);
		} 
		bbuf.position(0);
		// With filter and sort off, the tag equals the record's position, so lookups pass the
		// position as inRecord.
		wrRecIn[numOfRecordsProcessed - wrBufPosition] = iRecord;
		numOfRecordsProcessed++; 

	}

	public long getFileLength()
	{
        if (storage == null) {
            return 0;
        }
		try {
			return storage.length();
		}
		catch (IOException e){
            return 0;
		}
	}
	
}
