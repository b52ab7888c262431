// Stand-in for CDT DSF-GDB's GdbMemoryBlock: a DSF memory block in a named memory space.
package org.eclipse.cdt.dsf.gdb.internal.memory;

import java.math.BigInteger;

import org.eclipse.cdt.debug.core.model.provisional.IMemorySpaceAwareMemoryBlock;
import org.eclipse.cdt.dsf.datamodel.AbstractDMContext;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.debug.model.DsfMemoryBlock;
import org.eclipse.cdt.dsf.debug.model.DsfMemoryBlockRetrieval;
import org.eclipse.cdt.dsf.debug.service.IMemory.IMemoryDMContext;

public class GdbMemoryBlock extends DsfMemoryBlock implements IMemorySpaceAwareMemoryBlock {

	/** A memory context limited to one memory space of its parent context. */
	public static class MemorySpaceDMContext extends AbstractDMContext implements IMemoryDMContext {

		private final String fMemorySpaceId;

		public MemorySpaceDMContext(String sessionId, String memorySpaceId, IDMContext parent) {
			super(sessionId, new IDMContext[] { parent });
			fMemorySpaceId = memorySpaceId;
		}

		public String getMemorySpaceId() {
			return fMemorySpaceId;
		}

		@Override
		public boolean equals(Object other) {
			return baseEquals(other) && String.valueOf(fMemorySpaceId).equals(String.valueOf(((MemorySpaceDMContext) other).fMemorySpaceId));
		}

		@Override
		public int hashCode() {
			return baseHashCode() + String.valueOf(fMemorySpaceId).hashCode();
		}

		@Override
		public String toString() {
			return baseToString() + ".memoryspace[" + fMemorySpaceId + ']'; //$NON-NLS-1$
		}
	}

	private final String fMemorySpaceID;

	public GdbMemoryBlock(DsfMemoryBlockRetrieval retrieval, IMemoryDMContext context, String modelId,
			String expression, BigInteger address, int wordSize, long length, String memorySpaceID) {
		super(retrieval, context, modelId, expression, address, wordSize, length);
		fMemorySpaceID = memorySpaceID != null && memorySpaceID.length() > 0 ? memorySpaceID : null;
	}

	public String getMemorySpaceID() {
		return fMemorySpaceID;
	}
}
