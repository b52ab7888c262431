/*
 * Holds one memory level's fixed description, plus an enabled flag that can be changed later. For
 * a cache, the constructor publishes the cache's total size through a register handler. When the
 * geometry and tag RAM address allow it, the constructor also creates the CacheTagRamHandler that
 * reads and decodes that cache's tags. Descriptors sort by id.
 */
package com.ti.ccstudio.debug.memoryserver.memoryhierarchy;

import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryLevelIndex;
import com.ti.ccstudio.debug.memoryserver.target.RegisterDecoder;
import com.ti.ccstudio.debug.memoryserver.target.RegisterHandler;
import com.ti.ccstudio.debug.memoryserver.target.TargetHandler;

/**
 * One level of a core's memory hierarchy as the device description gives it: a cache (with
 * its geometry, tag RAM and data RAM) or a memory.
 */
public class MemoryTypeDescriptor implements Comparable<MemoryTypeDescriptor> {

	private final long id;
	private final String name;
	private final EnumMemoryLevelIndex memoryLevelIndex;
	private final short memoryPageNumber;
	private final boolean cache;
	private final boolean programMemory;
	private final boolean dataMemory;
	private final int cacheLineSize;
	private final int numSets;
	private final int numWays;
	private final long tagRamAdrs;
	private final long dataRamAdrs;
	private final boolean dirtyBitAccessible;
	private final boolean lruSupported;
	private boolean cacheEnabled;
	private CacheTagRamHandler cacheTagRamHandler;
	private RegisterDecoder decoder_CacheSize;

	public MemoryTypeDescriptor(TargetHandler target, long id, String name, EnumMemoryLevelIndex memoryLevelIndex,
			short memoryPageNumber, boolean cache, boolean programMemory, boolean dataMemory, int cacheLineSize,
			int numSets, int numWays, long tagRamAdrs, long dataRamAdrs, boolean dirtyBitAccessible, boolean lruSupported,
			boolean cacheEnabled) {
		this.id = id;
		this.name = name;
		this.memoryLevelIndex = memoryLevelIndex;
		this.memoryPageNumber = memoryPageNumber;
		this.cache = cache;
		this.programMemory = programMemory;
		this.dataMemory = dataMemory;
		// Clamped to at least 1 so getStartAddressOfLineContainingAdrs never takes a remainder by
		// zero; a line size of 0 or below acts as a 1-MAU line.
		this.cacheLineSize = Math.max(1, cacheLineSize);
		this.numSets = numSets;
		this.numWays = numWays;
		this.tagRamAdrs = tagRamAdrs;
		this.dataRamAdrs = dataRamAdrs;
		this.dirtyBitAccessible = dirtyBitAccessible;
		this.lruSupported = lruSupported;
		this.cacheEnabled = cacheEnabled;
		// Only caches get a CacheSize register. Its value comes from the fields assigned above, so
		// these steps must follow them: e.g. 32-MAU lines, 128 sets and 4 ways give 16384 MAUs.
		if (cache) {
			RegisterHandler size = new RegisterHandler(target, name + "_CacheSize", 0, 4, false); //$NON-NLS-1$
			decoder_CacheSize = new RegisterDecoder("CacheSize", 0, 32); //$NON-NLS-1$
			size.addDecoder(decoder_CacheSize);
			size.setValue(getCacheSizeInMAUs(), false);
			// The handler sizes its line list and its reads as sets times ways, so it needs both
			// above zero and a tag RAM address other than -1. Without it,
			// isCacheTagRamDecodingSupported reports false and invalidate skips this level.
			if (tagRamAdrs >= 0 && numSets > 0 && numWays > 0) {
				cacheTagRamHandler = new CacheTagRamHandler(target, this);
			}
		}
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns the configured name, the same as getName, not the name of the level enum.
	 */
	public String getLevelName() {
		return name;
	}

	public EnumMemoryLevelIndex getMemoryLevelIndex() {
		return memoryLevelIndex;
	}

	/**
	 * @return the flag of this level in a memory request's memory level enable flags
	 */
	public int getMemoryLevelEnableFlags() {
		// One bit per level, by enum ordinal: a level with ordinal 3 gives 8.
		return 1 << memoryLevelIndex.ordinal();
	}

	public short getMemoryPageNumber() {
		return memoryPageNumber;
	}

	public boolean isCache() {
		return cache;
	}

	public boolean isProgramMemory() {
		return programMemory;
	}

	public boolean isDataMemory() {
		return dataMemory;
	}

	public boolean isCacheEnabled() {
		return cacheEnabled;
	}

	/**
	 * Only this field changes after construction; setting it does not touch the tag RAM handler or
	 * its decoded lines.
	 */
	public void setCacheEnabled(boolean cacheEnabled) {
		this.cacheEnabled = cacheEnabled;
	}

	public boolean isCacheTagRamDecodingSupported() {
		return cacheTagRamHandler != null;
	}

	public CacheTagRamHandler getCacheTagRamHandler() {
		return cacheTagRamHandler;
	}

	public int getCacheLineSize() {
		return cacheLineSize;
	}

	public int getNumSets() {
		return numSets;
	}

	public int getNumWays() {
		return numWays;
	}

	public int getNumCacheLines() {
		return numSets * numWays;
	}

	/**
	 * The cast to long happens before the multiplications, so the product is computed in long.
	 */
	public long getCacheSizeInMAUs() {
		return (long) cacheLineSize * numSets * numWays;
	}

	public RegisterDecoder getDecoder_CacheSize() {
		return decoder_CacheSize;
	}

	public long getTagRamAdrs() {
		return tagRamAdrs;
	}

	/**
	 * @return where the target shows the cache's data (line after line, in tag RAM order), or -1
	 */
	public long getDataRamAdrs() {
		return dataRamAdrs;
	}

	public boolean isDirtyBitAccessible() {
		return dirtyBitAccessible;
	}

	public boolean isLruSupported() {
		return lruSupported;
	}

	/**
	 * Rounds down to a multiple of the line size: with 32-MAU lines, 0x1047 gives 0x1040. Java's %
	 * keeps the sign of adrs, so a negative address rounds toward zero.
	 */
	public long getStartAddressOfLineContainingAdrs(long adrs) {
		return adrs - (adrs % cacheLineSize);
	}

	/**
	 * Orders by id alone; two descriptors with the same id compare equal whatever their names or
	 * levels.
	 */
	public int compareTo(MemoryTypeDescriptor other) {
		return Long.compare(id, other.id);
	}
}
