/*
 * Keeps the most recent records of a channel in a fixed ring of preallocated records that a
 * Pointers index tracks. configure builds the storage from the format, and it must run before any
 * input; processInput then copies each record into the next slot, dropping the oldest when full,
 * and fires update events with the record and its offset from the oldest. In block mode, records
 * are staged in recblock_storage until a full block arrives, then room is made and the whole block
 * is copied in with a single addition event. Readers fetch a record by offset through
 * getReferenceToRecord, then read it with getField or getRecord.
 */
package com.ti.dvt.datamodel.core;

import com.ti.dvt.datamodel.ui.PropertyInfo;

public class CircularBuffer extends Buffer{

	public static class BufferFullException extends java.lang.Exception {

		public BufferFullException() {
			super("Cannot add element to a full buffer");
		}

	}

	public static class BufferEmptyException extends java.lang.Exception {

		public BufferEmptyException() {
			super("Cannot remove element from an empty buffer");
		}

	}

	//size property
	public int getSize() { return size; }
	/**
	 * Rebuilding makes a new empty Pointers ring, so resizing drops every buffered record; without
	 * a model, only the size is stored until configure.
	 */
	public synchronized void setSize(int sz) {
		size = sz;
		if(model != null){
			try{
				initialize();
			}catch (IllegalAccessException e) {}
			catch (InstantiationException e) {}
		}
	}

	// rec-block properties
	public void setRecordsPerBlock(int recblock_size) {
		// Reallocates the staging area and restarts the partial block; nothing is allocated until
		// a format exists.
		this.recblock_size = recblock_size;
		initializeRecBlock();
	}
	public int getRecordsPerBlock() { return recblock_size; }
	public static Object getRecordsPerBlockInfo() {
		return new PropertyInfo(7);
	}

	public void setRecordsBlockMode(boolean recblock_mode) {
		this.recblock_mode = recblock_mode;
		initializeRecBlock();
	}
	public boolean getRecordsBlockMode() { return recblock_mode; }
	public static Object getRecordsBlockModeInfo() {
		return new PropertyInfo(7);
	}

	public synchronized void armCapture() {
	}
	public synchronized boolean isCaptureComplete() {
		return false;
	}

	public synchronized void clear() {
		super.clear();
		// Removes any remaining records in one discard, which fires a single removal event.
		int count = count();
		if(count > 0) discard(count);
	}

	public synchronized int count() {
		if(ptrs != null) return ptrs.count();
		else return 0;
	}

	public synchronized Object getReferenceToRecord(int iRecord) {
		try{
			// Offset 0 is the oldest record; an offset at or past count() returns null instead of
			// throwing.
			return storage[ptrs.getPos(iRecord)];
		}catch(BufferEmptyException e){
			return null;
		}
	}

	public synchronized IDataField getField(Object ref, int iField) {
		return ((IDataField[]) ref)[iField];
	}

	public synchronized void getRecord(Object ref, IDataField[] buffer) {
		IDataField[] tmp = (IDataField[]) ref;
		// Copies each field in place into the caller's array, whose entries must already exist.
		for (int ii=tmp.length;ii-->0;) buffer[ii].copy(tmp[ii]);
	}

	public synchronized void processInput(IDataField[] data) {
		if(recblock_mode) processRecBlock(data);
		else {
			// Discarding first keeps the ring from refusing the add; a removal event goes out
			// before the addition event.
			if(ptrs.isFull()) discard(1);
			add(data);
		}
	}

	public void reset() {
		super.reset();
		resetRecBlock();
	}

	public synchronized void configure(IChannelDescriptor newFmt)
			throws DataModel.ConfigurationException {
		super.configure(newFmt);
		try{
			initialize();
			if(recblock_mode) initializeRecBlock();
		}catch (IllegalAccessException e) {
			DataModel.ConfigurationException c = new DataModel.ConfigurationException(e.getMessage());
			c.setDataProcessor(this);
			throw c;
		}catch (InstantiationException e) {
			DataModel.ConfigurationException c = new DataModel.ConfigurationException(e.getMessage());
			c.setDataProcessor(this);
			throw c;
		}
	}

	private void add(IDataField[] data){
		try{
			int pos = ptrs.addPos();
			IDataField[] ref = storage[pos];
			for (int ii=nFields; ii-->0;) {
				ref[ii].copy(data[ii]);
			}
			// 2 = addition event
			fireUpdateEvent(ref, ptrs.getOffset(pos), 2);
		}catch(BufferEmptyException e){
			e.printStackTrace();
		} catch (BufferFullException e) {
			e.printStackTrace();
		}
	}

	private void discard(int count) {
		Object ref= null;
		try {
			// A single discard reports the removed oldest record at offset 0; a multi-record
			// discard reports a null record and offset -1. The reference stays valid after
			// discarding because the storage slot is only reused by later adds.
			ref = (count > 1 ? (IDataField[]) null : storage[ptrs.getPos(0)]);
			ptrs.discard(count);
		} catch (BufferEmptyException e) {}
		// 3 = removal event
		fireUpdateEvent(ref, (count > 1 ? -1 : 0),
			3);
	}

	private void initialize() throws IllegalAccessException,
			InstantiationException {
		// One slot more than size is allocated because Pointers keeps one slot empty to tell full
		// from empty, so size 100 holds at most 100 records.
		ptrs = new Pointers(size + 1);
		storage = new IDataField[size + 1][];
		for (int ii=size + 1; ii-->0;) {
			storage[ii] = fmt.createRecord();
		}
		nFields = fmt.fieldCount();
	}

	private int size = 100;
	private IDataField[][] storage;
	private Pointers ptrs;
	private int nFields;

	// Variables for processing blocks of data
	/*
	 * Following code is used to Process input data as block of records specifid by record_size. So if one has specifid record_size of say 10
	 * then the data will be collected for 10 records and then processed. The main idea is to accumulate at the input point and fill the buffer
	 */
	private IDataField[][] recblock_storage;
	private boolean recblock_mode = false;
	private int recblock_size = 100;
	private int quant;

	private void initializeRecBlock() {
		if(fmt == null) return;
		recblock_storage = new IDataField[recblock_size][];
		for(int i=0; i < recblock_size; i++){
			try {
				recblock_storage[i] = fmt.createRecord();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		quant = 0;
	}

	private void addRecBlock(){
		//no need to check for availablity since we already discared what we needed
		try{
			IDataField[] ref = null;
			int pos = -1;
			for(int c=0; c< recblock_size; c++){//add block to buffer NOTE that special treat is need for overflow
				pos = ptrs.addPos();
				ref = storage[pos];
				for (int ii=nFields; ii-->0;) {
					ref[ii].copy(
							recblock_storage[c][ii]);
				}
			}
			// One event covers the whole block and carries only its last record and that record's
			// offset.
			fireUpdateEvent(ref, ptrs.getOffset(pos), 2);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void processRecBlock(IDataField[] data){
		for (int i=nFields; i-->0;) {
			recblock_storage[quant][i].copy(data[i]);
		}
		quant++;
		if(quant == recblock_size) {
			quant = 0;
			// Discards just enough to fit the block: with size 100, block 10 and 95 stored,
			// 95+10-100=5 oldest records go, and the add brings the count back to 100.
			if((ptrs.count() + recblock_size - size) > 0) discard(ptrs.count() + recblock_size - size);
			addRecBlock();
		}
	}

	private void resetRecBlock() {
		quant = 0;
	}



	/**
	 * data records start at array position zero
	 *	first empty record is at 'end'
	 *	next free record is at 'end',
	 *		'end' is bounded by size
	 *	number of active records is (end - start MOD size)
	 */
	public static class Pointers {

		public Pointers(int size) {
			this.size = size;
		}

		public int count() {
			// Wraps a negative difference: with ring length 5, start 3 and end 1, count is
			// 1-3+5=3.
			int result = end - start;
			if (result < 0) result += size;
			return result;
		}

		public int addPos() throws BufferFullException {
			int result = end;
			end = (end + 1) % size;
			// Reaching start would make a full ring look empty, so end is restored and the add is
			// refused.
			if (end == start) {
				end = result;
				throw new BufferFullException();
			}
			return result;
		}

		public void discard(int n) throws BufferEmptyException {
			// Asking for more than is stored empties the ring and then throws, so callers see an
			// empty buffer rather than unchanged state.
			if (n > count()) {
				start = end;
				throw new BufferEmptyException();
			}
			start = (start + n) % size;
		}

		public int getPos(int offset) throws BufferEmptyException {
			if(offset >= count()) throw new BufferEmptyException();
			return (start + offset) % size;
		}

		/**
		 * Inverse of getPos: with ring length 5 and start 3, position 0 maps to offset 2, which
		 * must be below count().
		 */
		public int getOffset(int pos) throws BufferEmptyException {
			int result = pos - start;
			if (result < 0) result += size;
			if(result >= count()) throw new BufferEmptyException();
			return result;
		}

		public boolean isFull() {
			if ((end + 1) % size == start){
				return true;
			}else{
				return false;
			}
		}

		public boolean isEmpty() {
			if (end == start) {
				return true;
			}else{
				return false;
			}
		}

		private int start = 0;
		private int end = 0;
		private int size;
	}
}
