package com.ti.ccstudio.debug.memoryserver.target;

import java.util.ArrayList;

import com.ti.ccstudio.debug.memoryserver.eventhandlers.GetRegisterContextValuesCompleteEvent;

/**
 * The registers that the device description of a core names.
 */
public class RegisterList extends ArrayList<RegisterHandler> {

	private static final long serialVersionUID = 1L;

	public final transient GetRegisterContextValuesCompleteEvent onGetRegisterContextValuesComplete = new GetRegisterContextValuesCompleteEvent(
			this);

	/**
	 * @return the register of that name (case ignored), or null
	 */
	public RegisterHandler getRegisterHandler(String name) {
		for (RegisterHandler r : this) {
			// A null name matches nothing. Names are trimmed, case is ignored, and the first match
			// wins.
			if (name != null && r.getName().equalsIgnoreCase(name.trim())) {
				return r;
			}
		}
		return null;
	}

	/**
	 * @return the bit fields of all registers
	 */
	public ArrayList<RegisterDecoder> getListOfDecoders() {
		ArrayList<RegisterDecoder> result = new ArrayList<RegisterDecoder>();
		for (RegisterHandler r : this) {
			result.addAll(r.getListOfDecoders());
		}
		return result;
	}

	/**
	 * Requests the registers (all, or only those not yet read) and raises the completion event
	 * once every value has arrived.
	 *
	 * @param onlyInvalidRegisters whether registers already read are skipped
	 */
	public void getRegisterContextValues(boolean onlyInvalidRegisters) {
		final java.util.List<RegisterHandler> toRead = new ArrayList<RegisterHandler>();
		// The registers to read are chosen from a copy of the list.
		for (RegisterHandler r : new ArrayList<RegisterHandler>(this)) {
			if (!onlyInvalidRegisters || !r.isContextValid()) {
				toRead.add(r);
			}
		}
		// With nothing to read, completion is raised at once, so a caller waiting for it is never
		// left waiting.
		if (toRead.isEmpty()) {
			onGetRegisterContextValuesComplete.raise();
			return;
		}
		// Each read counts down once, failed ones too, so the event is raised exactly once, by the
		// last read to arrive.
		final java.util.concurrent.atomic.AtomicInteger pending = new java.util.concurrent.atomic.AtomicInteger(toRead.size());
		for (RegisterHandler r : toRead) {
			r.requestRegisterRead(new Runnable() {
				public void run() {
					if (pending.decrementAndGet() == 0) {
						onGetRegisterContextValuesComplete.raise();
					}
				}
			});
		}
	}

	/**
	 * Marks every register as not read, so the next request reads the target again.
	 */
	public void invalidate() {
		for (RegisterHandler r : this) {
			// Only the flag is cleared: getValue keeps returning the old value until a read
			// arrives.
			r.setContextValid(false);
		}
	}
}
