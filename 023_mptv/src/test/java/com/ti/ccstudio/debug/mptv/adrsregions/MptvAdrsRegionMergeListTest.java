/*
 * Checks the merge list's own cursor: after next() and remove() take out the first of three
 * regions, next() yields the second, and two regions remain.
 */
package com.ti.ccstudio.debug.mptv.adrsregions;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.ti.ccstudio.debug.memoryserver.util.RecyclingFactory;

/**
 * The merge list's own cursor: next() and remove() as a java.util iterator has them.
 */
public class MptvAdrsRegionMergeListTest {

	@Test
	public void nextAfterRemoveReturnsTheFollowingRegion() {
		RecyclingFactory factory = new RecyclingFactory("adrsRegionFactory", new MptvAdrsRegionCreator());
		MptvAdrsRegionMergeList list = new MptvAdrsRegionMergeList();
		// The regions start at 0x1000, 0x2000 and 0x3000 and are 0x100 MAUs each, leaving gaps of
		// 0xF00 between them.
		for (long start = 0x1000; start <= 0x3000; start += 0x1000) {
			MptvAdrsRegion region = (MptvAdrsRegion) factory.createInstance();
			region.setStartAdrs(start);
			region.setLengthInMAUs(0x100);
			list.add(region);
		}
		// next() returns the region at 0x1000, and remove() drops that same region.
		list.next();
		list.remove();
		assertEquals(0x2000, list.next().getStartAdrs());
		assertEquals(2, list.size());
	}
}
