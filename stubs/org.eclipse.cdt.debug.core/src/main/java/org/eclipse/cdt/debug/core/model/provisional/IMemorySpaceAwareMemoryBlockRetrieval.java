// Stand-in for CDT's IMemorySpaceAwareMemoryBlockRetrieval: a memory block retrieval whose blocks may lie in a
// named memory space.
package org.eclipse.cdt.debug.core.model.provisional;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IMemoryBlockExtension;
import org.eclipse.debug.core.model.IMemoryBlockRetrievalExtension;

public interface IMemorySpaceAwareMemoryBlockRetrieval extends IMemoryBlockRetrievalExtension {

	/** A block for the expression in the memory space (null for the default space). */
	IMemoryBlockExtension getMemoryBlock(String expression, Object context, String memorySpaceID) throws DebugException;
}
