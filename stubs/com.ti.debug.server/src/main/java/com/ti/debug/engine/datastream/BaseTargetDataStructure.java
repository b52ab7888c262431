/*
 * Stand-in for the debug server's description of a circular buffer in target memory (the native
 * server is not shipped): the page, read and write pointer addresses, buffer start and length,
 * element type, and whether the pointers are followed in target memory.
 */
package com.ti.debug.engine.datastream;

import com.ti.debug.engine.IDspValue;

public class BaseTargetDataStructure {

	private final short page;
	private final IDspValue readPointer;
	private final IDspValue writePointer;
	private final IDspValue bufferStart;
	private final long length;
	private final IDspValue.Type elementType;
	private final int offset;
	private final boolean followPointers;

	public BaseTargetDataStructure(short page, IDspValue readPointer, IDspValue writePointer, IDspValue bufferStart,
			long length, IDspValue.Type elementType, int offset, boolean followPointers) {
		this.page = page;
		this.readPointer = readPointer;
		this.writePointer = writePointer;
		this.bufferStart = bufferStart;
		this.length = length;
		this.elementType = elementType;
		this.offset = offset;
		this.followPointers = followPointers;
	}

	public short getPage() {
		return page;
	}

	/** The address of the word that holds the read pointer. */
	public IDspValue getReadPointer() {
		return readPointer;
	}

	/** The address of the word that holds the write pointer. */
	public IDspValue getWritePointer() {
		return writePointer;
	}

	public IDspValue getBufferStart() {
		return bufferStart;
	}

	/** The buffer length in addressable units. */
	public long getLength() {
		return length;
	}
}
