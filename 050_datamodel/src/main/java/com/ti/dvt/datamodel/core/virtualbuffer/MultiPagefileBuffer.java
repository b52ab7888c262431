package com.ti.dvt.datamodel.core.virtualbuffer;

import java.io.IOException;
import java.util.ArrayList;

import com.ti.dvt.datamodel.core.DataModel;

/**
 * A sequence of pagefiles of equal size addressed by one absolute position. A block never spans
 * two pagefiles.
 */
class MultiPagefileBuffer {

	/**
	 * 4 MiB, which is 4194304 bytes.
	 */
	static final int PAGEFILE_SIZE = 4 * 1024 * 1024;

	/** Thrown when a pagefile is read after the buffer was cleared. */
	static class PagefileClearedException extends RuntimeException {
		private static final long serialVersionUID = 1L;

		PagefileClearedException() {
			super("Pagefile was cleared");
		}
	}

	/** Thrown when a block cannot be allocated. */
	static class MultiPagefileBufferException extends Exception {
		private static final long serialVersionUID = 1L;

		MultiPagefileBufferException(String message) {
			super(message);
		}
	}

	private final ArrayList<Pagefile> pagefiles = new ArrayList<Pagefile>();

	/**
	 * Finds room for numBytes at writePointer, or at the start of the next pagefile when the block
	 * does not fit in the current one, creating pagefiles as needed.
	 *
	 * @return the position of the block
	 */
	synchronized long allocateBlock(long writePointer, int numBytes) throws IOException, MultiPagefileBufferException {
		// A block larger than a pagefile could never fit, because blocks do not span pagefiles.
		if (numBytes > PAGEFILE_SIZE) {
			throw new MultiPagefileBufferException("Record of " + numBytes + " bytes exceeds the pagefile size");
		}
		long position = writePointer;
		int local = getLocalIndex(position);
		// For writePointer 4194000 and 500 bytes, 4194500 > 4194304, so the block moves to
		// 4194304, the start of page 1. The tail of page 0 stays unused.
		if (local + numBytes > PAGEFILE_SIZE) {
			position = position - local + PAGEFILE_SIZE;
		}
		int page = (int) (position / PAGEFILE_SIZE);
		// Any skipped pagefiles in between are created too.
		while (pagefiles.size() <= page) {
			pagefiles.add(new Pagefile(DataModel.createTempFile("page", ".dat"), PAGEFILE_SIZE));
		}
		return position;
	}

	/**
	 * @return the pagefile holding the absolute position
	 * @throws PagefileClearedException when the pagefile no longer exists
	 */
	synchronized Pagefile getPagefile(long pointer) {
		int page = (int) (pointer / PAGEFILE_SIZE);
		// After clear() the list is empty, so every pointer throws.
		if (page < 0 || page >= pagefiles.size()) {
			throw new PagefileClearedException();
		}
		return pagefiles.get(page);
	}

	/** @return the offset of the absolute position inside its pagefile */
	int getLocalIndex(long pointer) {
		// The offset is below PAGEFILE_SIZE, so it fits an int.
		return (int) (pointer % PAGEFILE_SIZE);
	}

	/** Releases all pagefiles. */
	synchronized void clear() {
		for (Pagefile pagefile : pagefiles) {
			pagefile.clear();
		}
		pagefiles.clear();
	}
}
