// Stand-in for CDT's traditional-rendering IViewportCache: the bytes of the addresses the rendering shows.
package org.eclipse.cdt.debug.ui.memory.traditional;

import java.math.BigInteger;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.MemoryByte;

public interface IViewportCache {

	void dispose();

	/** Forgets the bytes read, so they are read again. */
	void refresh();

	MemoryByte[] getBytes(BigInteger address, int bytesRequested) throws DebugException;

	void archiveDeltas();

	void setEditedValue(BigInteger address, MemoryByte[] bytes);

	void clearEditBuffer();

	void writeEditBuffer();

	boolean containsEditedCell(BigInteger address);
}
