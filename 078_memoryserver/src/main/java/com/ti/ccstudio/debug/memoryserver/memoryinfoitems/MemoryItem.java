package com.ti.ccstudio.debug.memoryserver.memoryinfoitems;

import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryLevelIndex;
import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryServerErrorCodes;

/**
 * A memory item with everything a client shows of it: its value as text, whether it could be
 * read or written, the memory level it was seen at, and the marks of memory analysis and of
 * line boundaries.
 */
public class MemoryItem implements IMemoryItem {

	private final long address;
	private final long value;
	private final String dataValue;
	private final EnumMemoryServerErrorCodes errorCode;
	private final boolean readOnly;
	private final EnumMemoryLevelIndex memoryLevelIndex;
	private final boolean flaggedByMemoryAnalysis;
	private final boolean startOfLineOfMemory;
	private final String name;
	private final String info;

	public MemoryItem(long address, long value, String dataValue, EnumMemoryServerErrorCodes errorCode,
			boolean readOnly, EnumMemoryLevelIndex memoryLevelIndex, boolean flaggedByMemoryAnalysis,
			boolean startOfLineOfMemory) {
		// The name and info default to what IMemoryItem's defaults give. A null level throws
		// NullPointerException here.
		this(address, value, dataValue, errorCode, readOnly, memoryLevelIndex, flaggedByMemoryAnalysis,
				startOfLineOfMemory, memoryLevelIndex.name(), dataValue);
	}

	/**
	 * @param name what the item is called where it is listed as information about its address
	 * @param info what it says there
	 */
	public MemoryItem(long address, long value, String dataValue, EnumMemoryServerErrorCodes errorCode,
			boolean readOnly, EnumMemoryLevelIndex memoryLevelIndex, boolean flaggedByMemoryAnalysis,
			boolean startOfLineOfMemory, String name, String info) {
		// Every field is final, so an item cannot change once built. Name and info are kept as
		// given and need not match the level or the value text.
		this.address = address;
		this.value = value;
		this.dataValue = dataValue;
		this.errorCode = errorCode;
		this.readOnly = readOnly;
		this.memoryLevelIndex = memoryLevelIndex;
		this.flaggedByMemoryAnalysis = flaggedByMemoryAnalysis;
		this.startOfLineOfMemory = startOfLineOfMemory;
		this.name = name;
		this.info = info;
	}

	public long getAddress() {
		return address;
	}

	public long getValue() {
		return value;
	}

	public String getDataValue() {
		return dataValue;
	}

	public EnumMemoryServerErrorCodes getErrorCode() {
		return errorCode;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public EnumMemoryLevelIndex getMemoryLevelIndex() {
		return memoryLevelIndex;
	}

	public boolean isFlaggedByMemoryAnalysis() {
		return flaggedByMemoryAnalysis;
	}

	public boolean isStartOfLineOfMemory() {
		return startOfLineOfMemory;
	}

	public String getName() {
		return name;
	}

	public String getInfo() {
		return info;
	}
}
