/*
 * Checks one address of a completed request: it finds the request's item at that address, then
 * asks each enabled cache of the chosen kind for its copy, and flags the first cache whose value
 * differs, filling in a description.
 */
package com.ti.ccstudio.debug.memoryserver.analyzers;

import com.ti.ccstudio.debug.memoryserver.memoryhierarchy.MemoryHierarchyHandler;
import com.ti.ccstudio.debug.memoryserver.memoryhierarchy.MemoryTypeDescriptor;
import com.ti.ccstudio.debug.memoryserver.memoryinfoitems.IMemoryItem;
import com.ti.ccstudio.debug.memoryserver.requestdescriptors.MemoryRequestDescriptor;

/**
 * Compares the memory values a request read with what the caches of one kind (program or data)
 * hold for the same addresses.
 */
abstract class MemoryAnalyzeDifferences implements IMemoryAnalyzer {

	private final MemoryHierarchyHandler hierarchy;
	private final boolean programMemory;
	private final String name;

	MemoryAnalyzeDifferences(MemoryHierarchyHandler hierarchy, boolean programMemory, String name) {
		this.hierarchy = hierarchy;
		this.programMemory = programMemory;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public boolean isAdrsHighlightingRequired(long adrs, MemoryRequestDescriptor req, String[] analysisResult) {
		IMemoryItem item = null;
		for (IMemoryItem i : req.getMemoryUpdateInfo()) {
			if (i.getAddress() == adrs) {
				item = i;
				break;
			}
		}
		if (item == null) {
			return false;
		}
		// A request that reports 0 MAUs per item is still read one MAU wide.
		int size = Math.max(1, req.getNumMAUsPerItem());
		for (MemoryTypeDescriptor cache : hierarchy.getListOfTargetCaches()) {
			// Caches of the other kind, disabled caches and caches with no tag RAM handler are
			// skipped.
			if ((programMemory ? !cache.isProgramMemory() : !cache.isDataMemory()) || !cache.isCacheEnabled()
					|| cache.getCacheTagRamHandler() == null) {
				continue;
			}
			// A null result counts as no difference for this cache.
			Long cached = cache.getCacheTagRamHandler().readCachedValue(adrs, size);
			if (cached != null && cached.longValue() != item.getValue()) {
				if (analysisResult != null && analysisResult.length > 0) {
					// With a cached value of 0x12 and a memory value of 0x10, this reads as the
					// cache name followed by ": 0x12 != memory 0x10".
					analysisResult[0] = cache.getName() + ": 0x" + Long.toHexString(cached.longValue()) //$NON-NLS-1$
							+ " != memory 0x" + Long.toHexString(item.getValue()); //$NON-NLS-1$
				}
				return true;
			}
		}
		return false;
	}
}
