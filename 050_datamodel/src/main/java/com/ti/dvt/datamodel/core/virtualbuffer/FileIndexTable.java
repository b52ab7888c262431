/*
 * Keeps record positions in a temporary file of 8-byte longs, record i at byte offset i * 8, so
 * the table needs no heap memory per record. One RandomAccessFile pointer is shared by all reads
 * and writes, so each access seeks first, and the methods are synchronized to keep each seek and
 * its I/O together.
 */
package com.ti.dvt.datamodel.core.virtualbuffer;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import com.ti.dvt.datamodel.core.DataModel;

/**
 * Index table held in a temporary file, one 8-byte position per record.
 */
class FileIndexTable implements IndexTable {

	private static final int ENTRY_SIZE = Long.SIZE / 8;

	private File file;
	private RandomAccessFile raf;
	private int entries = 0;

	FileIndexTable() throws IOException {
		file = DataModel.createTempFile("index", ".idx");
		raf = new RandomAccessFile(file, "rw");
	}

	@Override
	public synchronized void add(long position) {
		try {
			// The long cast keeps the offset from overflowing int for large tables; for example,
			// entry 3 starts at byte 24.
			raf.seek((long) entries * ENTRY_SIZE);
			raf.writeLong(position);
			// The count grows only after the write succeeds, so a failed add leaves entries
			// unchanged.
			entries++;
		} catch (IOException e) {
			throw new IllegalStateException("Cannot write index file " + file, e);
		}
	}

	@Override
	public synchronized long get(int iRecord) {
		if (iRecord < 0 || iRecord >= entries)
			throw new IndexOutOfBoundsException("Record " + iRecord + " of " + entries);
		try {
			raf.seek((long) iRecord * ENTRY_SIZE);
			return raf.readLong();
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read index file " + file, e);
		}
	}

	@Override
	public synchronized int entries() {
		return entries;
	}

	@Override
	public synchronized void clear() throws IOException {
		entries = 0;
		// Truncating the file makes the next add write from offset 0 again.
		raf.setLength(0);
	}

	@Override
	public synchronized void delete() {
		entries = 0;
		try {
			raf.close();
		} catch (IOException e) {
			// the file is deleted below in any case
		}
		file.delete();
	}
}
