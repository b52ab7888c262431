package com.ti.ccstudio.debug.memoryserver.memoryhierarchy;

import java.util.ArrayList;

import com.ti.ccstudio.debug.memoryserver.target.CacheLineDescriptor;
import com.ti.ccstudio.debug.memoryserver.target.TargetHandler;

/**
 * Reads and decodes the tag RAM of one cache. The target shows the tag RAM as one 32-bit
 * little-endian word per line at the cache's tag RAM address, line (set * ways + way):
 * the bits above the line offset hold the line address, bit 0 the valid bit, bit 1 the dirty
 * bit and bits 2 to 4 the LRU value. Where the cache shows its data RAM, the lines' data is read
 * with the tags. Both are read again after each invalidate.
 */
public class CacheTagRamHandler {

	private static final int BYTES_PER_TAG = 4;

	private final TargetHandler target;
	private final MemoryTypeDescriptor memType;
	private final ArrayList<CacheLineDescriptor> lines = new ArrayList<CacheLineDescriptor>();
	private boolean stale = true;
	private int numCacheLinesRead;
	private byte[] dataRam;

	public CacheTagRamHandler(TargetHandler target, MemoryTypeDescriptor memType) {
		this.target = target;
		this.memType = memType;
		for (int set = 0; set < memType.getNumSets(); set++) {
			for (int way = 0; way < memType.getNumWays(); way++) {
				lines.add(new CacheLineDescriptor(set, way));
			}
		}
	}

	public int getNumWaysInCache() {
		return memType.getNumWays();
	}

	public boolean isCacheDirtyBitAccessible() {
		return memType.isDirtyBitAccessible();
	}

	public boolean isLruSupported() {
		return memType.isLruSupported();
	}

	/**
	 * Marks the lines as stale; the next look at them reads the tag RAM again.
	 */
	public synchronized void invalidate() {
		stale = true;
	}

	/**
	 * Reads the tag RAM from the target and decodes each line.
	 *
	 * @return the number of lines read, 0 when the tag RAM could not be read
	 */
	public synchronized int readTagRam() {
		stale = false;
		byte[] tags = target.readMemory(memType.getMemoryPageNumber(), memType.getTagRamAdrs(),
				lines.size() * BYTES_PER_TAG);
		if (tags == null) {
			numCacheLinesRead = 0;
			return 0;
		}
		long offsetMask = memType.getCacheLineSize() - 1;
		for (int i = 0; i < lines.size(); i++) {
			long word = 0;
			for (int j = BYTES_PER_TAG - 1; j >= 0; j--) {
				word = (word << 8) | (tags[i * BYTES_PER_TAG + j] & 0xFF);
			}
			lines.get(i).update(word & ~offsetMask, (word & 1) != 0, (word & 2) != 0, (short) ((word >> 2) & 7),
					(byte) ((word >> 2) & 7));
		}
		numCacheLinesRead = lines.size();
		dataRam = memType.getDataRamAdrs() < 0 ? null
				: target.readMemory(memType.getMemoryPageNumber(), memType.getDataRamAdrs(),
						lines.size() * memType.getCacheLineSize());
		return numCacheLinesRead;
	}

	public synchronized ArrayList<CacheLineDescriptor> getListCacheLineDescriptors() {
		if (stale) {
			readTagRam();
		}
		return numCacheLinesRead == 0 ? new ArrayList<CacheLineDescriptor>() : new ArrayList<CacheLineDescriptor>(lines);
	}

	public synchronized int getNumCacheLinesRead() {
		return numCacheLinesRead;
	}

	public synchronized int getNumValidCacheLines() {
		int n = 0;
		for (CacheLineDescriptor line : getListCacheLineDescriptors()) {
			if (line.isValid()) {
				n++;
			}
		}
		return n;
	}

	/**
	 * The value the cache holds for an address, from the data RAM read with the tags.
	 *
	 * @return the little-endian value of numBytes bytes, or null when no valid line holds the
	 *         address or the cache shows no data RAM
	 */
	public synchronized Long readCachedValue(long adrs, int numBytes) {
		CacheLineDescriptor line = getCacheLineContainingAdrs(adrs, false);
		if (line == null || dataRam == null) {
			return null;
		}
		int offset = lines.indexOf(line) * memType.getCacheLineSize() + (int) (adrs - line.getLineAdrs());
		if (offset + numBytes > dataRam.length) {
			return null;
		}
		long value = 0;
		for (int j = numBytes - 1; j >= 0; j--) {
			value = (value << 8) | (dataRam[offset + j] & 0xFF);
		}
		return Long.valueOf(value);
	}

	/**
	 * @param adrs an address
	 * @param usePreviousLineAdrs whether the line is looked up by the address it held before
	 * @return the valid line that holds the address, or null
	 */
	public synchronized CacheLineDescriptor getCacheLineContainingAdrs(long adrs, boolean usePreviousLineAdrs) {
		long lineAdrs = memType.getStartAddressOfLineContainingAdrs(adrs);
		for (CacheLineDescriptor line : getListCacheLineDescriptors()) {
			if (usePreviousLineAdrs ? line.isPreviousValid() && line.getPreviousLineAdrs() == lineAdrs
					: line.isValid() && line.getLineAdrs() == lineAdrs) {
				return line;
			}
		}
		return null;
	}
}
