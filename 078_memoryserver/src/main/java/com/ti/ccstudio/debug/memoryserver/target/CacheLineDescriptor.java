/*
 * Holds the tag state of one cache line, fixed by its set and way, and on each update records
 * which of its address, valid, dirty and LRU fields differ from the values held before. update
 * compares first, then keeps the prior address and valid bit and replaces the change set
 * wholesale, so getChanges reflects only the latest update. Before any update every value is zero,
 * so a first update with a nonzero address reports LINE_ADRS.
 */
package com.ti.ccstudio.debug.memoryserver.target;

import java.util.EnumSet;

import com.ti.ccstudio.debug.memoryserver.enums.EnumCacheLineDescriptorChanges;

/**
 * One line of a cache as its tag RAM describes it, with what changed since the tag RAM was
 * read before.
 */
public class CacheLineDescriptor {

	private long lineAdrs;
	private long previousLineAdrs;
	private long cacheSetId;
	private long wayNumber;
	private Byte validBit = Byte.valueOf((byte) 0);
	private Byte previousValidBit = Byte.valueOf((byte) 0);
	private Byte dirtyBit = Byte.valueOf((byte) 0);
	private short lruWay;
	private Byte lruValue = Byte.valueOf((byte) 0);
	private EnumSet<EnumCacheLineDescriptorChanges> changes = EnumSet.noneOf(EnumCacheLineDescriptorChanges.class);

	public CacheLineDescriptor(long cacheSetId, long wayNumber) {
		this.cacheSetId = cacheSetId;
		this.wayNumber = wayNumber;
	}

	/**
	 * Takes new tag values and records what differs from the values held before.
	 */
	public void update(long newLineAdrs, boolean valid, boolean dirty, short newLruWay, byte newLruValue) {
		// A fresh set on every call, so changes found by an earlier update do not carry over into
		// this one.
		EnumSet<EnumCacheLineDescriptorChanges> changed = EnumSet.noneOf(EnumCacheLineDescriptorChanges.class);
		if (newLineAdrs != lineAdrs) {
			changed.add(EnumCacheLineDescriptorChanges.LINE_ADRS);
		}
		if (valid != (validBit.byteValue() != 0)) {
			changed.add(EnumCacheLineDescriptorChanges.VALID_BIT);
		}
		if (dirty != (dirtyBit.byteValue() != 0)) {
			changed.add(EnumCacheLineDescriptorChanges.DIRTY_BIT);
		}
		// One flag covers both LRU values: with the way unchanged but the value going from 1 to 2,
		// LRU_WAY is still reported.
		if (newLruWay != lruWay || newLruValue != lruValue.byteValue()) {
			changed.add(EnumCacheLineDescriptorChanges.LRU_WAY);
		}
		// The old address and valid bit are saved before the overwrite below; the dirty bit and
		// LRU values keep no previous copy.
		previousLineAdrs = lineAdrs;
		previousValidBit = validBit;
		lineAdrs = newLineAdrs;
		validBit = Byte.valueOf((byte) (valid ? 1 : 0));
		dirtyBit = Byte.valueOf((byte) (dirty ? 1 : 0));
		lruWay = newLruWay;
		lruValue = Byte.valueOf(newLruValue);
		changes = changed;
	}

	public long getLineAdrs() {
		return lineAdrs;
	}

	public long getPreviousLineAdrs() {
		return previousLineAdrs;
	}

	public long getCacheSetId() {
		return cacheSetId;
	}

	public long getWayNumber() {
		return wayNumber;
	}

	public Byte getValidBit() {
		return validBit;
	}

	public boolean isValid() {
		return validBit.byteValue() != 0;
	}

	public boolean isPreviousValid() {
		return previousValidBit.byteValue() != 0;
	}

	public Byte getDirtyBit() {
		return dirtyBit;
	}

	public short getLruWay() {
		return lruWay;
	}

	public Byte getLruValue() {
		return lruValue;
	}

	public EnumSet<EnumCacheLineDescriptorChanges> getChanges() {
		// Returns a copy, so a caller changing the set cannot alter what this line recorded.
		return EnumSet.copyOf(changes);
	}
}
