// Stand-in for CDT DSF's DsfMemoryBlockRetrieval: creates memory blocks whose bytes are read and written through
// the session's IMemory service.
package org.eclipse.cdt.dsf.debug.model;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.dsf.concurrent.DsfExecutor;
import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.debug.service.IMemory.IMemoryDMContext;
import org.eclipse.cdt.dsf.internal.DsfPlugin;
import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.IMemoryBlock;
import org.eclipse.debug.core.model.IMemoryBlockExtension;
import org.eclipse.debug.core.model.IMemoryBlockRetrievalExtension;

public class DsfMemoryBlockRetrieval extends PlatformObject implements IMemoryBlockRetrievalExtension {

	private final String fModelId;
	private final DsfSession fSession;
	private final DsfExecutor fExecutor;
	private final ILaunchConfiguration fLaunchConfig;
	private final DsfServicesTracker fTracker;
	private IMemoryDMContext fContext;
	private final List<IMemoryBlockExtension> fBlocks = new ArrayList<IMemoryBlockExtension>();

	public DsfMemoryBlockRetrieval(String modelId, ILaunchConfiguration config, DsfSession session)
			throws DebugException {
		fModelId = modelId;
		fLaunchConfig = config;
		fSession = session;
		fExecutor = session.getExecutor();
		fTracker = new DsfServicesTracker(DsfPlugin.getBundleContext(), session.getId());
	}

	/** Sets the memory context used when a block is asked for without one. */
	public void initialize(IMemoryDMContext memoryCtx) {
		fContext = memoryCtx;
	}

	public String getModelId() {
		return fModelId;
	}

	public DsfSession getSession() {
		return fSession;
	}

	public DsfExecutor getExecutor() {
		return fExecutor;
	}

	public DsfServicesTracker getServiceTracker() {
		return fTracker;
	}

	public ILaunchConfiguration getLaunchConfiguration() {
		return fLaunchConfig;
	}

	public boolean supportsStorageRetrieval() {
		return true;
	}

	public IMemoryBlock getMemoryBlock(long startAddress, long length) throws DebugException {
		if (fContext == null) {
			throw new DebugException(new Status(IStatus.ERROR, DsfPlugin.PLUGIN_ID, DebugException.NOT_SUPPORTED,
					"No memory context", null)); //$NON-NLS-1$
		}
		return createBlock(fContext, "0x" + Long.toHexString(startAddress), BigInteger.valueOf(startAddress), length); //$NON-NLS-1$
	}

	public IMemoryBlockExtension getExtendedMemoryBlock(String expression, Object context) throws DebugException {
		IDMContext dmc = null;
		if (context instanceof IDMContext) {
			dmc = (IDMContext) context;
		} else if (context instanceof IAdaptable) {
			dmc = ((IAdaptable) context).getAdapter(IDMContext.class);
		}
		if (dmc == null) {
			dmc = fContext;
		}
		IMemoryDMContext memCtx = DMContexts.getAncestorOfType(dmc, IMemoryDMContext.class);
		if (memCtx == null) {
			throw new DebugException(new Status(IStatus.ERROR, DsfPlugin.PLUGIN_ID, DebugException.REQUEST_FAILED,
					"No memory context for " + context, null)); //$NON-NLS-1$
		}
		BigInteger address = resolveMemoryAddress(dmc, expression);
		return createBlock(memCtx, expression, address, 0);
	}

	protected IMemoryBlockExtension createBlock(IMemoryDMContext memCtx, String expression, BigInteger address,
			long length) {
		IMemoryBlockExtension block = new DsfMemoryBlock(this, memCtx, fModelId, expression, address, 1, length);
		synchronized (fBlocks) {
			fBlocks.add(block);
		}
		return block;
	}

	/** Resolves an address expression; this base resolves numeric literals (decimal or 0x-hex). */
	protected BigInteger resolveMemoryAddress(IDMContext dmc, String expression) throws DebugException {
		// This stub accepts only numeric literals, so symbolic expressions such as a variable name
		// fail here with REQUEST_FAILED. The CDT class evaluates the expression through the
		// session's expressions service.
		String s = expression.trim();
		try {
			if (s.startsWith("0x") || s.startsWith("0X")) { //$NON-NLS-1$ //$NON-NLS-2$
				return new BigInteger(s.substring(2), 16);
			}
			return new BigInteger(s);
		} catch (NumberFormatException e) {
			throw new DebugException(new Status(IStatus.ERROR, DsfPlugin.PLUGIN_ID, DebugException.REQUEST_FAILED,
					"Cannot resolve address expression " + expression, e)); //$NON-NLS-1$
		}
	}

	/** Called when the session shuts down: the blocks created here are let go of. */
	public void saveMemoryBlocks() {
		// This stub only drops its references to the blocks. The CDT class writes the blocks'
		// expressions into the launch configuration so that they can be restored on a later
		// launch.
		synchronized (fBlocks) {
			fBlocks.clear();
		}
	}
}
