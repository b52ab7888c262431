/*
 * Carries the reason for a refresh notification and, optionally, the range of memory that changed.
 */
package com.ti.ccstudio.debug.memoryserver.public_events;

import com.ti.ccstudio.debug.memoryserver.enums.EnumReasonForRefresh;
import com.ti.ccstudio.debug.memoryserver.eventhandlers.EventArgs;

/**
 * Why clients must refresh and, when only part of the memory changed, which part.
 */
public class RefreshRequiredEventArgs extends EventArgs {

	private final EnumReasonForRefresh reason;
	private final long address;
	/**
	 * Length of the changed range in MAUs, counted from address.
	 */
	private final long numMAUs;
	private final boolean onlyPartOfMemoryRequiresRefresh;

	public RefreshRequiredEventArgs(EnumReasonForRefresh reason) {
		// A refresh of all memory: address and numMAUs are 0 and the partial flag is false.
		this(reason, 0, 0, false);
	}

	public RefreshRequiredEventArgs(EnumReasonForRefresh reason, long address, long numMAUs,
			boolean onlyPartOfMemoryRequiresRefresh) {
		this.reason = reason;
		this.address = address;
		this.numMAUs = numMAUs;
		this.onlyPartOfMemoryRequiresRefresh = onlyPartOfMemoryRequiresRefresh;
	}

	public EnumReasonForRefresh getReason() {
		return reason;
	}

	public long getAddress() {
		return address;
	}

	public long getNumMAUs() {
		return numMAUs;
	}

	public boolean isOnlyPartOfMemoryRequiresRefresh() {
		return onlyPartOfMemoryRequiresRefresh;
	}
}
