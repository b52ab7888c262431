package com.ti.ccstudio.debug.memoryserver.target;

import java.util.ArrayList;

import com.ti.ccstudio.debug.memoryserver.enums.EnumRegisterRequestType;
import com.ti.ccstudio.debug.memoryserver.eventhandlers.RegisterRequestCompleteEvent;
import com.ti.ccstudio.debug.memoryserver.eventhandlers.RegisterUpdateArgs;
import com.ti.ccstudio.debug.memoryserver.events.internal.RegisterValueChangedEvent;

/**
 * A memory-mapped register of the target (a control register of a cache or the MMU) that the
 * device description names, with its bit fields. Its value is read from and written to the
 * target's memory at its address; a register without an address only holds the value put in.
 */
public class RegisterHandler {

	private final String name;
	private final long adrs;
	private final int numBytes;
	private final boolean memoryMapped;
	private final TargetHandler target;
	private final ArrayList<RegisterDecoder> listOfDecoders = new ArrayList<RegisterDecoder>();
	private long value;
	private boolean contextValid;

	public final RegisterValueChangedEvent onRegisterValueChangedEvent = new RegisterValueChangedEvent(this);
	public final RegisterRequestCompleteEvent onRegisterListReadCompleteEvent = new RegisterRequestCompleteEvent(this);

	public RegisterHandler(TargetHandler target, String name, long adrs, int numBytes, boolean memoryMapped) {
		this.target = target;
		this.name = name;
		this.adrs = adrs;
		this.numBytes = numBytes;
		this.memoryMapped = memoryMapped;
	}

	public String getName() {
		return name;
	}

	public String getSymbolName() {
		return name;
	}

	public long getAdrs() {
		return adrs;
	}

	public void addDecoder(RegisterDecoder decoder) {
		decoder.setOwner(this);
		listOfDecoders.add(decoder);
	}

	public ArrayList<RegisterDecoder> getListOfDecoders() {
		return listOfDecoders;
	}

	/**
	 * @return the bit field of that name (case ignored), or null
	 */
	public RegisterDecoder getDecoder(String decoderName) {
		for (RegisterDecoder d : listOfDecoders) {
			// The name is trimmed and case is ignored. A null name matches a field named "".
			if (d.getName().equalsIgnoreCase(decoderName == null ? "" : decoderName.trim())) { //$NON-NLS-1$
				return d;
			}
		}
		return null;
	}

	public synchronized long getValue() {
		return value;
	}

	public synchronized boolean isContextValid() {
		return contextValid;
	}

	public synchronized void setContextValid(boolean contextValid) {
		this.contextValid = contextValid;
	}

	/**
	 * Requests the register from the target. When the value arrives, a changed value raises the
	 * value changed event, and every completed read the request complete event. A register that
	 * is not memory-mapped completes at once with the value it holds.
	 */
	public void requestRegisterRead() {
		requestRegisterRead(null);
	}

	void requestRegisterRead(final Runnable done) {
		// Nothing is read from the target: the held value is marked as read, and the event and
		// done run at once on the caller's thread.
		if (!memoryMapped) {
			contextValid = true;
			onRegisterListReadCompleteEvent.raise(EnumRegisterRequestType.READ);
			if (done != null) {
				done.run();
			}
			return;
		}
		// Registers are always read from page 0.
		target.requestWord((short) 0, adrs, numBytes, new java.util.function.Consumer<Long>() {
			public void accept(Long read) {
				boolean changed = false;
				// A null read leaves the value and its validity as they were. The complete event
				// and done still run, so anyone waiting on the read is not left waiting.
				if (read != null) {
					// Value and validity change together, under the lock that getValue and
					// isContextValid take.
					synchronized (RegisterHandler.this) {
						// The first read always counts as a change, even when it reads 0.
						changed = !contextValid || read.longValue() != value;
						value = read.longValue();
						contextValid = true;
					}
				}
				// Events are raised outside the lock, so listeners reading the register do not run
				// with it held.
				if (changed) {
					onRegisterValueChangedEvent.raise();
				}
				onRegisterListReadCompleteEvent.raise(EnumRegisterRequestType.READ);
				if (done != null) {
					done.run();
				}
			}
		});
	}

	/**
	 * Sets the register's value, writing it to the target when asked.
	 */
	public void setValue(long newValue, boolean writeToTarget) {
		boolean changed = newValue != value;
		value = newValue;
		contextValid = true;
		// A register without an address only keeps the value. The register update event is raised
		// only when the target is written.
		if (writeToTarget && memoryMapped) {
			target.writeWord((short) 0, adrs, numBytes, newValue);
			target.getEventHandler().raiseRegisterUpdate(this, new RegisterUpdateArgs(name, newValue));
		}
		if (changed) {
			onRegisterValueChangedEvent.raise();
		}
	}

	/**
	 * Takes a value that another source reported for the register, without writing the target.
	 */
	public void setContextSaveValue(long newValue) {
		// Raises the value changed event when the value differs, but never the register update
		// event.
		setValue(newValue, false);
	}
}
