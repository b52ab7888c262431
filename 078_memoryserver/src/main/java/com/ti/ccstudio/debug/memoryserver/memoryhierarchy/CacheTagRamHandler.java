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
 * <p>
 * The debug engine answers a read on its event thread, where the server's listeners also
 * invalidate the tag RAM and the memory analyzers look up cached values. So no lock those take
 * is held while a read waits for the target: reads wait under their own lock and the decoded
 * lines are only locked while they change.
 */
public class CacheTagRamHandler {

	/**
	 * One tag word per line, so a read covers lines × 4 bytes: 128 sets × 4 ways gives 2048 bytes.
	 */
	private static final int BYTES_PER_TAG = 4;

	private final TargetHandler target;
	private final MemoryTypeDescriptor memType;
	private final ArrayList<CacheLineDescriptor> lines = new ArrayList<CacheLineDescriptor>();
	private final Object readLock = new Object();
	/**
	 * Starts stale so the first look reads the tag RAM. Volatile because invalidate sets it
	 * without a lock, from the event thread.
	 */
	private volatile boolean stale = true;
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
	public void invalidate() {
		stale = true;
	}

	/**
	 * Reads the tag RAM from the target and decodes each line. Not to be called on the debug
	 * engine's event thread, which delivers the read.
	 *
	 * @return the number of lines read, 0 when the tag RAM could not be read
	 */
	public int readTagRam() {
		// Allows one read at a time. This lock, not the object lock, is held while waiting for the
		// target.
		synchronized (readLock) {
			// Cleared before reading, so an invalidate that arrives during the read leaves the
			// lines stale and the next look reads again.
			stale = false;
			byte[] tags = target.readMemory(memType.getMemoryPageNumber(), memType.getTagRamAdrs(),
					lines.size() * BYTES_PER_TAG);
			// The data RAM is read only when the tags were read and the cache shows a data RAM,
			// that is, its address is not negative.
			byte[] data = tags == null || memType.getDataRamAdrs() < 0 ? null
					: target.readMemory(memType.getMemoryPageNumber(), memType.getDataRamAdrs(),
							lines.size() * memType.getCacheLineSize());
			// The object lock is taken only now, so lookups wait for the decode but not for the
			// target.
			synchronized (this) {
				if (tags == null) {
					numCacheLinesRead = 0;
					return 0;
				}
				long offsetMask = memType.getCacheLineSize() - 1;
				for (int i = 0; i < lines.size(); i++) {
					long word = 0;
					// Builds a little-endian word: bytes 78 56 34 12 give 0x12345678.
					for (int j = BYTES_PER_TAG - 1; j >= 0; j--) {
						word = (word << 8) | (tags[i * BYTES_PER_TAG + j] & 0xFF);
					}
					lines.get(i).update(word & ~offsetMask, (word & 1) != 0, (word & 2) != 0, (short) ((word >> 2) & 7),
							(byte) ((word >> 2) & 7));
				}
				numCacheLinesRead = lines.size();
				dataRam = data;
				return numCacheLinesRead;
			}
		}
	}

	public ArrayList<CacheLineDescriptor> getListCacheLineDescriptors() {
		// This may read the target, so a caller on the event thread must not reach here while the
		// lines are stale.
		if (stale) {
			readTagRam();
		}
		synchronized (this) {
			// Returns a new list, empty after a failed read; the descriptors in it are the shared
			// ones.
			return numCacheLinesRead == 0 ? new ArrayList<CacheLineDescriptor>() : new ArrayList<CacheLineDescriptor>(lines);
		}
	}

	public synchronized int getNumCacheLinesRead() {
		return numCacheLinesRead;
	}

	/**
	 * Counting first reads the tag RAM if it is stale.
	 */
	public int getNumValidCacheLines() {
		int n = 0;
		for (CacheLineDescriptor line : getListCacheLineDescriptors()) {
			if (line.isValid()) {
				n++;
			}
		}
		return n;
	}

	/**
	 * The value the cache holds for an address, from the data RAM read with the tags: the lines
	 * as last read, which the memory analysis compares; it reads nothing from the target.
	 *
	 * @return the little-endian value of numBytes bytes, or null when no valid line holds the
	 *         address or the cache shows no data RAM
	 */
	public synchronized Long readCachedValue(long adrs, int numBytes) {
		// Nothing is cached without a data RAM or after a failed tag read.
		if (dataRam == null || numCacheLinesRead == 0) {
			return null;
		}
		long lineAdrs = memType.getStartAddressOfLineContainingAdrs(adrs);
		for (int i = 0; i < lines.size(); i++) {
			CacheLineDescriptor line = lines.get(i);
			if (!line.isValid() || line.getLineAdrs() != lineAdrs) {
				continue;
			}
			int offset = i * memType.getCacheLineSize() + (int) (adrs - lineAdrs);
			// A value running past the end of the data RAM read gives null.
			if (offset + numBytes > dataRam.length) {
				return null;
			}
			long value = 0;
			// Assembled little-endian, like the tag words.
			for (int j = numBytes - 1; j >= 0; j--) {
				value = (value << 8) | (dataRam[offset + j] & 0xFF);
			}
			return Long.valueOf(value);
		}
		return null;
	}

	/**
	 * @param adrs an address
	 * @param usePreviousLineAdrs whether the line is looked up by the address it held before
	 * @return the valid line that holds the address, or null
	 */
	public CacheLineDescriptor getCacheLineContainingAdrs(long adrs, boolean usePreviousLineAdrs) {
		long lineAdrs = memType.getStartAddressOfLineContainingAdrs(adrs);
		for (CacheLineDescriptor line : getListCacheLineDescriptors()) {
			// With usePreviousLineAdrs, the line's previous address and validity are compared
			// instead of its current ones.
			if (usePreviousLineAdrs ? line.isPreviousValid() && line.getPreviousLineAdrs() == lineAdrs
					: line.isValid() && line.getLineAdrs() == lineAdrs) {
				return line;
			}
		}
		return null;
	}
}
