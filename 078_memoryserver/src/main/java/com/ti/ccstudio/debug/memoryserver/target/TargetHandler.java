package com.ti.ccstudio.debug.memoryserver.target;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.ti.ccstudio.debug.memoryserver.interfaces.ITargetHandler;
import com.ti.debug.engine.IDspMemory;
import com.ti.debug.engine.IDspTask;
import com.ti.debug.engine.IDspUser;
import com.ti.debug.engine.IDspValue;
import com.ti.debug.engine.IMemoryAccess;
import com.ti.debug.engine.ITargetConnection;
import com.ti.debug.engine.ITargetState;
import com.ti.debug.engine.events.data.IMemoryAccessEventData;
import com.ti.debug.engine.events.types.IObjectEventListener;

/**
 * The memory server's access to the debug task of its target: its state, its device
 * description and plain blocking memory reads and writes.
 */
public class TargetHandler implements ITargetHandler {

	/** How long a blocking read waits for the target. */
	private static final long TIMEOUT_MS = 5000;

	private final IDspTask task;
	private IDspUser dspUser;
	public final TargetDeviceInfo info;
	private final TargetEventHandler eventHandler = new TargetEventHandler(this);

	public TargetHandler(IDspTask task) {
		this.task = task;
		this.info = new TargetDeviceInfo(task);
	}

	public IDspTask getDspTask() {
		return task;
	}

	public synchronized IDspUser getDspUser() {
		// The user is created on first use and then reused; it stays null when there is no task.
		if (dspUser == null && task != null) {
			dspUser = task.createDspUser();
		}
		return dspUser;
	}

	public TargetDeviceInfo getInfo() {
		return info;
	}

	public TargetEventHandler getEventHandler() {
		return eventHandler;
	}

	public boolean isRunning() {
		ITargetState state = task.getTargetState();
		// A null state counts as not running; every state other than HALTED counts as running.
		return state != null && state.getExecutionState() != ITargetState.ExecutionState.HALTED;
	}

	public boolean isDisconnected() {
		ITargetConnection connection = task.getTargetConnection();
		// A null connection counts as disconnected.
		return connection == null
				|| connection.getConnectionStatus2() != ITargetConnection.ConnectionStatus.CONNECTED;
	}

	/**
	 * @return whether the debug engine lets this user read target memory now (a halted target,
	 *         or a running one in real-time mode)
	 */
	public boolean isMemoryReadAllowed() {
		IDspUser user = getDspUser();
		return !isDisconnected() && user != null && user.allowUserToPerform(IDspUser.AccessType.ACCESS_TYPE_MEMORY_READ);
	}

	/**
	 * @return whether the debug engine lets this user write target memory now
	 */
	public boolean isMemoryWriteAllowed() {
		IDspUser user = getDspUser();
		return !isDisconnected() && user != null && user.allowUserToPerform(IDspUser.AccessType.ACCESS_TYPE_MEMORY_WRITE);
	}

	/**
	 * @return whether the target runs in real-time mode: it runs and its memory can still be read
	 */
	public boolean isRealTimeModeEnabled() {
		return isRunning() && isMemoryReadAllowed();
	}

	/**
	 * Reads bytes of target memory and waits for them.
	 *
	 * @return the bytes, or null when the target did not deliver them
	 */
	public byte[] readMemory(short page, long adrs, int numBytes) {
		IMemoryAccess access = task.getMemoryAccess();
		final IDspMemory memory = access.createDspMemory(access.createDspValue(IDspValue.Type.POINTER, adrs),
				numBytes, page);
		if (memory == null) {
			return null;
		}
		final CountDownLatch done = new CountDownLatch(1);
		// The one-element array lets the listener hand its result to the waiting thread; countDown
		// before await makes the write visible.
		final boolean[] ok = new boolean[1];
		try {
			access.requestMemoryRead(memory, new IObjectEventListener<IMemoryAccessEventData>() {
				public void onEvent(IMemoryAccessEventData data) {
					ok[0] = !data.wasRequestAborted();
					done.countDown();
				}
			});
			// On a timeout the listener stays registered, and a late answer only sets fields
			// nobody reads.
			if (!done.await(TIMEOUT_MS, TimeUnit.MILLISECONDS) || !ok[0]) {
				return null;
			}
		} catch (InterruptedException e) {
			// Restoring the interrupt flag lets the caller see the interrupt.
			Thread.currentThread().interrupt();
			return null;
		} catch (RuntimeException e) {
			return null;
		}
		// Each byte is read through one UCHAR value by index.
		IDspValue unit = access.createDspValue(IDspValue.Type.UCHAR, 0);
		byte[] result = new byte[numBytes];
		for (int i = 0; i < numBytes; i++) {
			memory.getDspValue(unit, i);
			result[i] = (byte) unit.toLongLong();
		}
		return result;
	}

	/**
	 * Requests a little-endian word of numBytes bytes; the callback gets it, or null when the
	 * target did not deliver it. Safe to call from the debug engine's event thread.
	 */
	public void requestWord(short page, long adrs, final int numBytes, final java.util.function.Consumer<Long> onRead) {
		IMemoryAccess access = task.getMemoryAccess();
		final IDspMemory memory = access.createDspMemory(access.createDspValue(IDspValue.Type.POINTER, adrs),
				numBytes, page);
		if (memory == null) {
			onRead.accept(null);
			return;
		}
		// Unlike readMemory this never waits, so the calling thread is never held up waiting for
		// an event.
		final IDspValue unit = access.createDspValue(IDspValue.Type.UCHAR, 0);
		try {
			access.requestMemoryRead(memory, new IObjectEventListener<IMemoryAccessEventData>() {
				public void onEvent(IMemoryAccessEventData data) {
					if (data.wasRequestAborted()) {
						onRead.accept(null);
						return;
					}
					long value = 0;
					// Highest index first makes byte 0 least significant: bytes 78 56 34 12 give
					// 0x12345678. The 0xFF mask keeps the sign of each byte out.
					for (int j = numBytes - 1; j >= 0; j--) {
						memory.getDspValue(unit, j);
						value = (value << 8) | (unit.toLongLong() & 0xFF);
					}
					onRead.accept(Long.valueOf(value));
				}
			});
		} catch (RuntimeException e) {
			// The callback also gets null when the request itself throws.
			onRead.accept(null);
		}
	}

	/**
	 * Requests the write of a little-endian word of numBytes bytes; the debug engine carries out
	 * its requests in order, so a later read sees the word.
	 *
	 * @return whether the request was made
	 */
	public boolean writeWord(short page, long adrs, int numBytes, long value) {
		IMemoryAccess access = task.getMemoryAccess();
		IDspMemory memory = access.createDspMemory(access.createDspValue(IDspValue.Type.POINTER, adrs), numBytes,
				page);
		if (memory == null) {
			return false;
		}
		IDspValue unit = access.createDspValue(IDspValue.Type.UCHAR, 0);
		// Least significant byte first: 0x1234 in 2 bytes puts 0x34 at index 0 and 0x12 at index
		// 1.
		for (int j = 0; j < numBytes; j++) {
			unit.assignLong((value >>> (8 * j)) & 0xFF);
			memory.setDspValue(unit, j);
		}
		try {
			// The result of the write is not awaited; true only means the request was made.
			access.requestMemoryWrite(memory, new IObjectEventListener<IMemoryAccessEventData>() {
				public void onEvent(IMemoryAccessEventData data) {
				}
			});
			return true;
		} catch (RuntimeException e) {
			return false;
		}
	}
}
