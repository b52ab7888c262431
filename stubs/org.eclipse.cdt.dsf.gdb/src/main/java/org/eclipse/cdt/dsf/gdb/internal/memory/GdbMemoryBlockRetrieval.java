// Stand-in for CDT DSF-GDB's GdbMemoryBlockRetrieval: creates memory blocks that may name a memory space;
// an expression encoded with its space (see IMemorySpaces) is split into both.
package org.eclipse.cdt.dsf.gdb.internal.memory;

import java.math.BigInteger;

import org.eclipse.cdt.debug.core.model.provisional.IMemorySpaceAwareMemoryBlockRetrieval;
import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.debug.model.DsfMemoryBlockRetrieval;
import org.eclipse.cdt.dsf.debug.service.IMemory.IMemoryDMContext;
import org.eclipse.cdt.dsf.debug.service.IMemorySpaces;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.IMemoryBlockExtension;

public class GdbMemoryBlockRetrieval extends DsfMemoryBlockRetrieval implements IMemorySpaceAwareMemoryBlockRetrieval {

	public GdbMemoryBlockRetrieval(String modelId, ILaunchConfiguration config, DsfSession session)
			throws DebugException {
		super(modelId, config, session);
	}

	@Override
	public IMemoryBlockExtension getExtendedMemoryBlock(String expression, Object context) throws DebugException {
		IMemorySpaces spaces = getServiceTracker().getService(IMemorySpaces.class);
		if (spaces != null) {
			try {
				IMemorySpaces.DecodeResult decoded = spaces.decodeAddress(expression);
				if (decoded != null && decoded.getMemorySpaceId() != null) {
					return getMemoryBlock(decoded.getExpression(), context, decoded.getMemorySpaceId());
				}
			} catch (CoreException e) {
				// not an encoded address: a plain expression
			}
		}
		return getMemoryBlock(expression, context, null);
	}

	/** A block for the expression in the given memory space (null for the default space). */
	public IMemoryBlockExtension getMemoryBlock(String expression, Object context, String memorySpaceID)
			throws DebugException {
		IDMContext dmc = context instanceof IDMContext ? (IDMContext) context
				: context instanceof IAdaptable ? ((IAdaptable) context).getAdapter(IDMContext.class) : null;
		IMemoryDMContext memCtx = DMContexts.getAncestorOfType(dmc, IMemoryDMContext.class);
		if (memCtx == null) {
			throw new DebugException(new Status(IStatus.ERROR, "org.eclipse.cdt.dsf.gdb", DebugException.REQUEST_FAILED, //$NON-NLS-1$
					"No memory context for " + context, null)); //$NON-NLS-1$
		}
		if (memorySpaceID != null && memorySpaceID.length() > 0) {
			memCtx = new GdbMemoryBlock.MemorySpaceDMContext(getSession().getId(), memorySpaceID, memCtx);
		}
		BigInteger address = resolveMemoryAddress(memCtx, expression);
		return new GdbMemoryBlock(this, memCtx, getModelId(), expression, address, 1, 0, memorySpaceID);
	}
}
