package com.ti.ccstudio.debug.memoryserver.analyzers;

import com.ti.ccstudio.debug.memoryserver.requestdescriptors.MemoryRequestDescriptor;

/**
 * Compares what a level of the memory hierarchy holds against the memory behind it.
 */
public interface IMemoryAnalyzer {

	/**
	 * The name also labels the analyzer's switch in the memory analysis options.
	 */
	String getName();

	/**
	 * @param adrs an address the request read
	 * @param req a completed request whose items are the values the client sees (the cache's)
	 * @param analysisResult receives, at index 0, a description of a difference
	 * @return whether the value at adrs differs from the memory behind the cache
	 */
	boolean isAdrsHighlightingRequired(long adrs, MemoryRequestDescriptor req, String[] analysisResult);
}
