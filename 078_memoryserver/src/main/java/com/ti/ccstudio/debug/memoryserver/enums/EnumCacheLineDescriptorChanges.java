package com.ti.ccstudio.debug.memoryserver.enums;

/**
 * What changed in a cache line since the tag RAM was read last.
 */
public enum EnumCacheLineDescriptorChanges {
	/**
	 * Each value names a field of a cache line that a later tag RAM read may find changed.
	 */
	LINE_ADRS, VALID_BIT, DIRTY_BIT, LRU_WAY, WAY_NUMBER, CACHE_SET_ID
}
