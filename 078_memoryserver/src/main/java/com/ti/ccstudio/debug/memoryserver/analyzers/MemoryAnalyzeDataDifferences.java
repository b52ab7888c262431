package com.ti.ccstudio.debug.memoryserver.analyzers;

import com.ti.ccstudio.debug.memoryserver.memoryhierarchy.MemoryHierarchyHandler;

/**
 * Finds addresses whose value in a data cache differs from the memory behind it.
 */
public class MemoryAnalyzeDataDifferences extends MemoryAnalyzeDifferences {

	public MemoryAnalyzeDataDifferences(MemoryHierarchyHandler hierarchy) {
		// false selects the data caches; the name labels the analyzer's option.
		super(hierarchy, false, "Data Differences"); //$NON-NLS-1$
	}
}
