// Stand-in for the viewport cache of CDT's traditional rendering: the bytes of the shown addresses, read from the
// memory block, with edits kept until written.
package org.eclipse.cdt.debug.ui.memory.traditional;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IMemoryBlock;
import org.eclipse.debug.core.model.IMemoryBlockExtension;
import org.eclipse.debug.core.model.MemoryByte;

class ViewportCache implements IViewportCache {

	private final Rendering fRendering;
	private final Map<BigInteger, MemoryByte> fBytes = new HashMap<BigInteger, MemoryByte>();
	private final Map<BigInteger, MemoryByte> fHistory = new HashMap<BigInteger, MemoryByte>();
	private final Map<BigInteger, MemoryByte> fEdits = new HashMap<BigInteger, MemoryByte>();

	ViewportCache(Rendering rendering) {
		fRendering = rendering;
	}

	public void dispose() {
		fBytes.clear();
	}

	public synchronized void refresh() {
		fBytes.clear();
	}

	public synchronized MemoryByte[] getBytes(BigInteger address, int bytesRequested) throws DebugException {
		MemoryByte[] result = new MemoryByte[bytesRequested];
		boolean missing = false;
		for (int i = 0; i < bytesRequested && !missing; i++) {
			missing = !fBytes.containsKey(address.add(BigInteger.valueOf(i)));
		}
		if (missing) {
			// Memory is read at once on the calling thread, unlike CDT's viewport cache, which
			// queues requests and fetches them on a background thread.
			read(address, bytesRequested);
		}
		for (int i = 0; i < bytesRequested; i++) {
			BigInteger a = address.add(BigInteger.valueOf(i));
			MemoryByte b = fEdits.containsKey(a) ? fEdits.get(a) : fBytes.get(a);
			result[i] = b != null ? b : new MemoryByte((byte) 0, (byte) 0);
		}
		return result;
	}

	private void read(BigInteger address, int count) throws DebugException {
		IMemoryBlock block = fRendering.getMemoryBlock();
		int unit = fRendering.getAddressableSize();
		MemoryByte[] bytes;
		if (block instanceof IMemoryBlockExtension) {
			bytes = ((IMemoryBlockExtension) block).getBytesFromAddress(address, (count + unit - 1) / unit);
		} else {
			byte[] raw = block.getBytes();
			long start = block.getStartAddress();
			bytes = new MemoryByte[count];
			for (int i = 0; i < count; i++) {
				long idx = address.longValue() - start + i;
				bytes[i] = idx >= 0 && idx < raw.length ? new MemoryByte(raw[(int) idx])
						: new MemoryByte((byte) 0, (byte) 0);
			}
		}
		for (int i = 0; i < bytes.length; i++) {
			BigInteger a = address.add(BigInteger.valueOf(i));
			MemoryByte old = fHistory.get(a);
			MemoryByte b = bytes[i];
			if (old != null && old.isReadable() && b.isReadable() && old.getValue() != b.getValue()) {
				b.setChanged(true);
			}
			fBytes.put(a, b);
		}
	}

	public synchronized void archiveDeltas() {
		fHistory.clear();
		fHistory.putAll(fBytes);
	}

	public synchronized void setEditedValue(BigInteger address, MemoryByte[] bytes) {
		for (int i = 0; i < bytes.length; i++) {
			fEdits.put(address.add(BigInteger.valueOf(i)), bytes[i]);
		}
	}

	public synchronized void clearEditBuffer() {
		fEdits.clear();
	}

	public synchronized void writeEditBuffer() {
		IMemoryBlock block = fRendering.getMemoryBlock();
		BigInteger base = fRendering.getMemoryBlockStartAddress();
		for (Map.Entry<BigInteger, MemoryByte> e : fEdits.entrySet()) {
			try {
				if (block instanceof IMemoryBlockExtension) {
					((IMemoryBlockExtension) block).setValue(e.getKey().subtract(base), new byte[] { e.getValue().getValue() });
				} else {
					block.setValue(e.getKey().longValue() - block.getStartAddress(), new byte[] { e.getValue().getValue() });
				}
			} catch (DebugException ex) {
				fRendering.logError("Failed to write memory", ex); //$NON-NLS-1$
			}
		}
		fEdits.clear();
		refresh();
	}

	public synchronized boolean containsEditedCell(BigInteger address) {
		return fEdits.containsKey(address);
	}
}
