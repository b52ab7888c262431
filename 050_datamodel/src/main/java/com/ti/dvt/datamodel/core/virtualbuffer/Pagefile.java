package com.ti.dvt.datamodel.core.virtualbuffer;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.concurrent.locks.ReentrantLock;

/**
 * One temporary file of a MultiPagefileBuffer, mapped into memory as a whole.
 */
class Pagefile {

	private final File file;
	private RandomAccessFile raf;
	private MappedByteBuffer mappedByteBuffer;
	private final ReentrantLock accessLock = new ReentrantLock();

	Pagefile(File file, int size) throws IOException {
		this.file = file;
		raf = new RandomAccessFile(file, "rw");
		// The file is sized before mapping so the whole mapped range is backed by the file.
		raf.setLength(size);
		mappedByteBuffer = raf.getChannel().map(FileChannel.MapMode.READ_WRITE, 0, size);
	}

	/**
	 * The lock is reentrant; each acquire needs one release.
	 */
	void acquireAccessLock() {
		accessLock.lock();
	}

	void releaseAccessLock() {
		accessLock.unlock();
	}

	/** @return the mapped contents, or null once the pagefile was cleared */
	MappedByteBuffer getMappedByteBuffer() {
		return mappedByteBuffer;
	}

	/** Unmaps the pagefile and deletes its file. */
	void clear() {
		// Readers holding the lock never see the buffer vanish mid-access. Once they hold it they
		// must check getMappedByteBuffer() for null.
		acquireAccessLock();
		try {
			mappedByteBuffer = null;
			try {
				raf.close();
			} catch (IOException e) {
				// the file is deleted below in any case
			}
			file.delete();
		} finally {
			releaseAccessLock();
		}
	}
}
