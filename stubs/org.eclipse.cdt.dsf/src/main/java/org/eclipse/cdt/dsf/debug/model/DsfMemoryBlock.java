// Stand-in for CDT DSF's DsfMemoryBlock: a memory block that reads and writes target memory through the
// session's IMemory service.
package org.eclipse.cdt.dsf.debug.model;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.Query;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.debug.service.IMemory;
import org.eclipse.cdt.dsf.debug.service.IMemory.IMemoryDMContext;
import org.eclipse.cdt.dsf.internal.DsfPlugin;
import org.eclipse.cdt.utils.Addr64;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IMemoryBlockExtension;
import org.eclipse.debug.core.model.IMemoryBlockRetrieval;
import org.eclipse.debug.core.model.MemoryByte;

public class DsfMemoryBlock extends PlatformObject implements IMemoryBlockExtension {

	private final DsfMemoryBlockRetrieval fRetrieval;
	private final IMemoryDMContext fContext;
	private final String fModelId;
	private final String fExpression;
	private final BigInteger fBaseAddress;
	private final int fWordSize;
	private final long fLength;
	private final List<Object> fConnections = new ArrayList<Object>();

	public DsfMemoryBlock(DsfMemoryBlockRetrieval retrieval, IMemoryDMContext context, String modelId,
			String expression, BigInteger address, int wordSize, long length) {
		fRetrieval = retrieval;
		fContext = context;
		fModelId = modelId;
		fExpression = expression;
		fBaseAddress = address;
		fWordSize = wordSize;
		fLength = length;
	}

	public IMemoryDMContext getContext() {
		return fContext;
	}

	public String getExpression() {
		return fExpression;
	}

	public BigInteger getBigBaseAddress() throws DebugException {
		return fBaseAddress;
	}

	public BigInteger getMemoryBlockStartAddress() throws DebugException {
		return null;
	}

	public BigInteger getMemoryBlockEndAddress() throws DebugException {
		return null;
	}

	public BigInteger getBigLength() throws DebugException {
		return BigInteger.valueOf(fLength);
	}

	public int getAddressSize() throws DebugException {
		return 4;
	}

	public boolean supportBaseAddressModification() throws DebugException {
		return false;
	}

	public boolean supportsChangeManagement() {
		return false;
	}

	public void setBaseAddress(BigInteger address) throws DebugException {
		throw new DebugException(new Status(IStatus.ERROR, DsfPlugin.PLUGIN_ID, DebugException.NOT_SUPPORTED,
				"Base address cannot be changed", null)); //$NON-NLS-1$
	}

	public MemoryByte[] getBytesFromOffset(BigInteger unitOffset, long addressableUnits) throws DebugException {
		return getBytesFromAddress(fBaseAddress.add(unitOffset), addressableUnits);
	}

	public MemoryByte[] getBytesFromAddress(final BigInteger address, final long units) throws DebugException {
		Query<MemoryByte[]> query = new Query<MemoryByte[]>() {
			@Override
			protected void execute(DataRequestMonitor<MemoryByte[]> rm) {
				IMemory memory = fRetrieval.getServiceTracker().getService(IMemory.class);
				if (memory == null) {
					rm.done(new Status(IStatus.ERROR, DsfPlugin.PLUGIN_ID, "Memory service not available")); //$NON-NLS-1$
					return;
				}
				memory.getMemory(fContext, new Addr64(address), 0, fWordSize, (int) units, rm);
			}
		};
		return run(query);
	}

	public void setValue(final BigInteger offset, final byte[] bytes) throws DebugException {
		Query<Object> query = new Query<Object>() {
			@Override
			protected void execute(final DataRequestMonitor<Object> rm) {
				IMemory memory = fRetrieval.getServiceTracker().getService(IMemory.class);
				if (memory == null) {
					rm.done(new Status(IStatus.ERROR, DsfPlugin.PLUGIN_ID, "Memory service not available")); //$NON-NLS-1$
					return;
				}
				memory.setMemory(fContext, new Addr64(fBaseAddress), offset.longValue(), fWordSize,
						bytes.length / fWordSize, bytes, new RequestMonitor(fRetrieval.getExecutor(), rm));
			}
		};
		run(query);
		DebugPlugin.getDefault().fireDebugEventSet(new DebugEvent[] { new DebugEvent(this, DebugEvent.CHANGE, DebugEvent.CONTENT) });
	}

	private <V> V run(Query<V> query) throws DebugException {
		fRetrieval.getExecutor().execute(query);
		try {
			return query.get();
		} catch (InterruptedException e) {
			throw new DebugException(new Status(IStatus.ERROR, DsfPlugin.PLUGIN_ID, DebugException.INTERNAL_ERROR,
					"Memory request interrupted", e)); //$NON-NLS-1$
		} catch (ExecutionException e) {
			throw new DebugException(new Status(IStatus.ERROR, DsfPlugin.PLUGIN_ID, DebugException.REQUEST_FAILED,
					"Memory request failed", e.getCause())); //$NON-NLS-1$
		}
	}

	public void connect(Object client) {
		synchronized (fConnections) {
			if (!fConnections.contains(client)) {
				fConnections.add(client);
			}
		}
	}

	public void disconnect(Object client) {
		synchronized (fConnections) {
			fConnections.remove(client);
		}
	}

	public Object[] getConnections() {
		synchronized (fConnections) {
			return fConnections.toArray();
		}
	}

	public void dispose() throws DebugException {
		synchronized (fConnections) {
			fConnections.clear();
		}
	}

	public IMemoryBlockRetrieval getMemoryBlockRetrieval() {
		return fRetrieval;
	}

	public int getAddressableSize() throws DebugException {
		return fWordSize;
	}

	public long getStartAddress() {
		return fBaseAddress.longValue();
	}

	public long getLength() {
		return fLength;
	}

	public byte[] getBytes() throws DebugException {
		MemoryByte[] mb = getBytesFromAddress(fBaseAddress, fLength);
		byte[] bytes = new byte[mb.length];
		for (int i = 0; i < mb.length; i++) {
			bytes[i] = mb[i].getValue();
		}
		return bytes;
	}

	public boolean supportsValueModification() {
		return true;
	}

	public void setValue(long offset, byte[] bytes) throws DebugException {
		setValue(BigInteger.valueOf(offset), bytes);
	}

	public String getModelIdentifier() {
		return fModelId;
	}

	public IDebugTarget getDebugTarget() {
		return null;
	}

	public ILaunch getLaunch() {
		Object launch = fRetrieval.getSession().getModelAdapter(ILaunch.class);
		return launch instanceof ILaunch ? (ILaunch) launch : null;
	}
}
