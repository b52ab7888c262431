package com.ti.ccstudio.debug.memoryserver.memoryinfoitems;

import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryLevelIndex;
import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryServerErrorCodes;

/**
 * One memory item as the server read it. An item that carries nothing more than its address and
 * value reads as an accessible, writable item outside the caches, shown in C-style hex.
 */
public interface IMemoryItem extends IMemoryInfoItem {

	long getAddress();

	long getValue();

	/**
	 * @return the value as text in the style the item was read with
	 */
	default String getDataValue() {
		// Example: 255 gives "0xFF". A negative value shows all sixteen hex digits, e.g. -1 gives
		// "0xFFFFFFFFFFFFFFFF".
		return "0x" + Long.toHexString(getValue()).toUpperCase(); //$NON-NLS-1$
	}

	/**
	 * @return whether the item could be read
	 */
	default EnumMemoryServerErrorCodes getErrorCode() {
		return EnumMemoryServerErrorCodes.OK;
	}

	default boolean isReadOnly() {
		return false;
	}

	/**
	 * @return the level of the memory hierarchy the value was seen at
	 */
	default EnumMemoryLevelIndex getMemoryLevelIndex() {
		return EnumMemoryLevelIndex.NONE;
	}

	/**
	 * @return whether a memory analyzer found the value to differ from the memory behind it
	 */
	default boolean isFlaggedByMemoryAnalysis() {
		return false;
	}

	/**
	 * @return whether the item starts a line of the memory level whose line boundaries are marked
	 */
	default boolean isStartOfLineOfMemory() {
		return false;
	}

	/** @return the item's memory level, by name */
	default String getName() {
		// A plain item is named after level NONE, so its name is the text "NONE".
		return getMemoryLevelIndex().name();
	}

	/** @return the item's value as text */
	default String getInfo() {
		// Overriding getDataValue alone also changes what getInfo shows.
		return getDataValue();
	}
}
