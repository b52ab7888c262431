package com.ti.ccstudio.debug.memoryserver.analyzers;

import com.ti.ccstudio.debug.memoryserver.memoryhierarchy.MemoryHierarchyHandler;

/**
 * Finds addresses whose value in a program cache differs from the memory behind it.
 */
public class MemoryAnalyzeProgramDifferences extends MemoryAnalyzeDifferences {

	public MemoryAnalyzeProgramDifferences(MemoryHierarchyHandler hierarchy) {
		// true selects the program caches; the name labels the analyzer's option.
		super(hierarchy, true, "Program Differences"); //$NON-NLS-1$
	}
}
