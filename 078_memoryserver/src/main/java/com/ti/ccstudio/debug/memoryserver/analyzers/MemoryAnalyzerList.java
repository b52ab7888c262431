package com.ti.ccstudio.debug.memoryserver.analyzers;

import java.util.ArrayList;

/**
 * The analyzers of a memory server.
 */
public class MemoryAnalyzerList extends ArrayList<IMemoryAnalyzer> {

	/**
	 * Declared because ArrayList is Serializable; the list adds no state of its own.
	 */
	private static final long serialVersionUID = 1L;
}
