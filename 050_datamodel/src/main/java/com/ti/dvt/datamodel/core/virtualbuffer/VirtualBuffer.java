/*
 * Stores incoming records in memory-mapped pagefiles owned by a MultiPagefileBuffer, and keeps
 * each record's start as a global byte pointer in an IndexTable, so record n is found by looking
 * up entry n. processInput first measures the record, then reserves a block at the write pointer.
 * It writes each field while holding that pagefile's access lock, and only then appends the
 * pointer to the index and advances the write pointer. Reads look up the pointer, turn it into a
 * pagefile plus a local offset, and deserialize fields from there. Label fields pass through the
 * optional StringPool on both the write and the read side, and a concurrent clear shows up to
 * readers as PagefileClearedException.
 */
package com.ti.dvt.datamodel.core.virtualbuffer;

import com.ti.dvt.datamodel.core.Buffer;
import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.IChannelDescriptor;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.Label;
import com.ti.dvt.datamodel.core.StringPool;
import com.ti.dvt.datamodel.ui.Logger;
import com.ti.dvt.datamodel.ui.PropertyInfo;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.util.concurrent.atomic.AtomicLong;

/**
 * This version of DataBuffer stores data packets in one or more pagefiles.  The pagefiles are accessed 
 * through memory-mapped buffers, and an index table keeps the position of each record.
 * 
 *
 */
public class VirtualBuffer extends Buffer {
	
	/**
	 * Maps a record number to the global byte pointer of that record's first field; it starts as a
	 * file-backed table and is null if creating that table failed.
	 */
	private IndexTable recordIndex;
	private final MultiPagefileBuffer multiPagefileBuffer = new MultiPagefileBuffer();
	/**
	 * Optional pool for Label text; while it is null, Labels are stored and read like any other
	 * field.
	 */
	StringPool stringPool = new StringPool();

	/**
	 * Global byte position of the next record; allocateBlock may replace it, and processInput adds
	 * the record size after each write.
	 */
	private long writePointer = 0;
	/**
	 * Once set, every later processInput call returns without storing anything until clear resets
	 * it.
	 */
	private boolean error = false;
	/**
	 * Template record built from the channel format; fillField uses it only to measure the stored
	 * size of the fields that come before the requested one.
	 */
	private IDataField[] dummyRecord;
	private long statisticsBytesWritten = 0;
	/**
	 * Atomic because reads run outside the synchronized write and clear methods, while the
	 * written-bytes counter is only changed inside them.
	 */
	private AtomicLong statisticsBytesRead = new AtomicLong(0);
	
	public VirtualBuffer() {
		recordIndex = createFileIndexTable();
	}
	
	/**
	 * Creates a fileIndexTable.  If creation of index table fails, the error flag is set
	 * @see VirtualBuffer#error
	 * @return returns newly created fileIndexTable
	 */
	private IndexTable createFileIndexTable() {
		IndexTable recordIndex = null;
		try {
			recordIndex = new FileIndexTable();
        } catch(IOException e) {
			Logger.error("Creating FileIndexTable file failed.", e);
        	// The method then returns null and the flag keeps processInput from writing records.
        	error = true;
        }		
		return recordIndex;
	}

	/**
	 * Swaps the index table protocol used to store data.
	 * 
	 * @param type the type of index table to use
	 * @return true if the swap is successful, false otherwise.
	 */
	boolean setIndexTableType(int type) {
		// Type 0 selects a file-backed table and 1 an in-memory list; the old table is deleted
		// first, so all existing record pointers are discarded. Any other value leaves the current
		// table in place and returns false.
		switch(type) {
			case(0): //File 
				recordIndex.delete();
				recordIndex = createFileIndexTable();
				break;
			case(1): //Memory 
				recordIndex.delete();
				recordIndex = new ArrayListIndexTable();
				break;
			default:
				return false;
		}
		return true;
	}
	
	public void disableStringPooling(){
		this.stringPool = null;
	}
	
	@Override
	public void configure(IChannelDescriptor newFmt) throws DataModel.ConfigurationException {
		super.configure(newFmt);
		
		try {
			// If creating the record throws, the exception is only logged and dummyRecord keeps
			// its previous value.
			dummyRecord = newFmt.createRecord();
		} catch (InstantiationException e) {
			Logger.error("Could not instantiate field", e);
		} catch (IllegalAccessException e) {
			Logger.error("Could not instantiate field", e);
		}		
		
		//pool strings if a StringPool is defined
		if(stringPool != null){
			// The pool gets the new format; processInput and the write path then pass it field
			// indexes along with each Label.
			stringPool.setFormat(newFmt);
		}
	}

	@Override
	public synchronized void clear() {
		super.clear();
		error = false;
				
		//remove all info entries
		try {
			recordIndex.clear();
		} catch (Exception e) {
			Logger.error("Clearing IndexTable failed.", e);
			// A failure sets the flag again right after it was reset, so writes stay disabled.
			error = true;
		}
		// Listeners are told only after the index has been cleared, so count() reflects the
		// emptied index.
		fireUpdateEvent(null, -1, 3);
		
		//remove all data pages
		multiPagefileBuffer.clear();
		
		if(stringPool != null){
			stringPool.clear();
		}
		// Writing starts over at pointer 0 and both counters restart from zero.
		writePointer = 0;
		statisticsBytesRead.set(0);
		statisticsBytesWritten = 0;
	}

	@Override
	public void onDetached() {
		super.onDetached();
		// Detaching discards every stored record and page.
		clear();
	}
    
	@Override
	public int count() {
		// One index entry exists for each record that processInput finished writing.
		return recordIndex.entries();
	}

	@Override
	public IDataField getField(Object ref, int iField) {
		if (ref == null)
			return null;
		// ref must be the IDataField array returned by getReferenceToRecord; a null ref from a
		// failed read gives null.
		return ((IDataField[]) ref)[iField];
	}

	@Override
	public IDataField getField(int iRecord, int iField) {
		IDataField field = null;
		try {
			// A new field object is made for each call, so the caller gets its own copy; if it
			// cannot be created, the error is logged and null is returned.
			field = getFormat().fieldType(iField).newInstance();
		} catch (InstantiationException e) {
			Logger.error("Could not instantiate field", e);
		} catch (IllegalAccessException e) {
			Logger.error("Could not instantiate field", e);
		}
		if (field == null)
			return null;
				
		try{
			// An index past the end, or pages removed by clear, produce null here instead of an
			// exception.
			fillField(iRecord, iField, field);
		}catch(MultiPagefileBuffer.PagefileClearedException e){
			return null;
		}
		return field;
	}

	private void fillField(int iRecord, int iField, IDataField field) {
		long recordPointer;
		try{
			// An index past the end is reported as a cleared pagefile, which is what a reader sees
			// after clear has emptied the index.
			recordPointer = recordIndex.get(iRecord);
		}catch(IndexOutOfBoundsException e){
			throw new MultiPagefileBuffer.PagefileClearedException();
		}
		// A pointer of -1 returns normally and leaves the field unfilled.
		if (recordPointer == -1) {
			return;
		}
		Pagefile pagefile;
		
		try{
			pagefile = multiPagefileBuffer.getPagefile(recordPointer);
		}catch(MultiPagefileBuffer.PagefileClearedException e){
			throw e;
		}
		
		//lock the pagefile for this thread
		pagefile.acquireAccessLock();
		
		try{
			MappedByteBuffer buffer = pagefile.getMappedByteBuffer();
			if(buffer == null){
				// A null mapping means the pagefile was released after the lookup, so the read is
				// treated as cleared.
				throw new MultiPagefileBuffer.PagefileClearedException();
			}
			// Fields are stored back to back, so for iField 2 the position is the record start
			// plus the stored sizes of fields 0 and 1, each measured from the bytes in the buffer.
			int position = multiPagefileBuffer.getLocalIndex(recordPointer);
			for (int i = 0; i < iField; i++) {
				position += dummyRecord[i].getStorageSizeExternal(buffer, position);
			}
	
			if(stringPool != null && field instanceof Label){
				// A pooled Label returns how many bytes it consumed, and that count goes into the
				// read statistics; other fields report theirs through getStorageSize.
				statisticsBytesRead.addAndGet(((Label)field).readExternal(buffer, position, stringPool));
			}else{
				field.readExternal(buffer, position);
				statisticsBytesRead.addAndGet(field.getStorageSize());
			}
		}finally{
			//release pagefile lock
			pagefile.releaseAccessLock();
		}
	}

	private void fillRecord(int iRecord, IDataField[] record) {	
		long recordPointer;
		try{
			recordPointer = recordIndex.get(iRecord);
		}catch(IndexOutOfBoundsException e){
			throw new MultiPagefileBuffer.PagefileClearedException();
		}		
		if (recordPointer == -1) {
			return;
		}
		Pagefile pagefile;
		try{
			pagefile = multiPagefileBuffer.getPagefile(recordPointer);
		}catch(MultiPagefileBuffer.PagefileClearedException e){
			throw e;
		}
		
		//lock the pagefile for this thread
		pagefile.acquireAccessLock();
		
		try{
			
			MappedByteBuffer buffer = pagefile.getMappedByteBuffer();
			if(buffer == null){
				throw new MultiPagefileBuffer.PagefileClearedException();
			}
			
			int position = multiPagefileBuffer.getLocalIndex(recordPointer);
			
			
			// Fields are read in array order, each starting where the previous one ended, so the
			// array has to match the channel format's field order and types.
			for(IDataField field : record){
				int newPositionOfData;
				
				if(stringPool != null && field instanceof Label){
					newPositionOfData = ((Label)field).readExternal(buffer, position, stringPool);
				}else{
					field.readExternal(buffer, position);
					// Despite its name, the variable holds the field's byte size, which is the
					// distance to the next field.
					newPositionOfData = field.getStorageSize();
				}
					
				position += newPositionOfData;
						
				statisticsBytesRead.addAndGet(newPositionOfData);
			}
		}finally{
			//release pagefile lock
			pagefile.releaseAccessLock();
		}
	}
    
	@Override
	public void getRecord(int iRecord, IDataField[] record) {
		try{
			// A bad index or cleared pages leave the caller's record untouched.
			fillRecord(iRecord, record);
		}catch(MultiPagefileBuffer.PagefileClearedException e){
			return;
		}
	}

	@Override
	public void getRecord(Object ref, IDataField[] record) {
		if (ref == null) {
			return;
		}
		for (int i = 0; i < record.length; i++) {
			// Copies field object references rather than values, so the caller's array shares
			// field objects with the referenced record.
			record[i] = ((IDataField[]) ref)[i];
		}
		
	}

	@Override
	public Object getReferenceToRecord(int iRecord) {
		IChannelDescriptor format = this.getFormat();
		IDataField[] record = null;
		try {
			record = format.createRecord();
		} catch (IllegalAccessException e) {
			Logger.error("Could not instantiate record", e);
		} catch (InstantiationException e) {
			Logger.error("Could not instantiate record", e);
		}
		// A failed record creation returns null; a pointer of -1 returns a record whose fields
		// were not filled.
		if (record != null) {
			try{
				fillRecord(iRecord, record);
			}catch(MultiPagefileBuffer.PagefileClearedException e){
				return null;
			}
		}
		return record;
	}

	@Override
	public void processDiscontinuity(String msg) {
		// A "Flush Buffer" discontinuity resets this buffer before the message goes on to the base
		// class.
		if (msg.equals("Flush Buffer"))
			reset();
		super.processDiscontinuity(msg);
	}

	@Override
	public synchronized void processInput(IDataField[] data) {
		if(error){
			return;
		}
		//find size of record and add shared strings to string pool
		int numBytes = 0;
		
		// The first pass adds up the record size. Pooled Labels report their stored size from
		// pool(); for example, fields of 4, 8 and 4 bytes give numBytes 16.
		for(int i=0; i<data.length; i++){
			IDataField field = data[i];
			int newStorageSize;
			
			if(stringPool != null && field instanceof Label){
				newStorageSize = ((Label)field).pool(stringPool, i);
			}else{
				newStorageSize = field.getStorageSize();				
			}
						
			numBytes += newStorageSize;
		}
		
		//allocate space in a fileStorage file for the new record to be saved
		try {
			// The returned pointer becomes the start of this record and can differ from the value
			// passed in.
			writePointer = multiPagefileBuffer.allocateBlock(writePointer, numBytes);
		} catch (FileNotFoundException e) {
			Logger.error("", e);
			// Setting the flag stops the write below, so this record and later records are
			// dropped.
			error = true;
		} catch (IOException e) {
			Logger.error("", e);
			error = true;
		} catch (MultiPagefileBuffer.MultiPagefileBufferException e) {
			Logger.error("", e);
			error = true;
		}
		
		if(error){
			return;
		}
		// The whole record is written into the single pagefile found from its start pointer.
		Pagefile pagefile = multiPagefileBuffer.getPagefile(writePointer);
		//lock the pagefile
		pagefile.acquireAccessLock();
		
		try{
			MappedByteBuffer outfileMappedBuffer = pagefile.getMappedByteBuffer();
			int position = multiPagefileBuffer.getLocalIndex(writePointer);
			for(int i=0; i<data.length; i++){
				IDataField field = data[i];
				
				if(stringPool != null && field instanceof Label){
					position += ((Label)field).writeExternal(outfileMappedBuffer, position, stringPool, i);
				}else{
					field.writeExternal(outfileMappedBuffer, position);
					position += field.getStorageSize();				
				}
			}
		}finally{
			//release pagefile lock
			pagefile.releaseAccessLock();
		}

		
		// The pointer goes into the index only after all bytes are written, so a record number
		// becomes visible only once its data is in place.
		recordIndex.add(writePointer);
		// For example, a 16-byte record stored at pointer 100 leaves the write pointer at 116.
		writePointer += numBytes; //Moves the pointer for the start of the next record
		
		// The new record's number is the last index entry, entries() - 1.
		this.fireUpdateEvent(data, recordIndex.entries() - 1, 2);
		statisticsBytesWritten += numBytes;
	}
	
	public String getComponentType() {
		// Gives "VirtualBuffer" for this class and the subclass name for subclasses; the setter
		// below ignores its argument.
		return this.getClass().getSimpleName();
	}  
	
	public void setComponentType(String componentType) {
		//Do nothing
	}

	public Object getComponentTypeInfo() {
		return new PropertyInfo(6);
	}

	public long getStatisticsBytesWritten() {
		return statisticsBytesWritten;
	}

	public long getStatisticsBytesRead() {
		return statisticsBytesRead.get();
	}
}
