// Stand-in for CDT's IMemorySpaceAwareMemoryBlock: a memory block in a named memory space.
package org.eclipse.cdt.debug.core.model.provisional;

import org.eclipse.debug.core.model.IMemoryBlockExtension;

public interface IMemorySpaceAwareMemoryBlock extends IMemoryBlockExtension {

	/** The memory space id, or null for the default space. */
	String getMemorySpaceID();
}
