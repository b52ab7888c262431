package com.ti.ccstudio.debug.internal.breakpoint;

import com.ti.ccstudio.debug.service.contexts.BreakpointDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;

/**
 * Target data attached to a platform breakpoint.
 */
public final class BreakpointTargetData {

	/**
	 * Related BreakpointDMContext object.
	 */
	public BreakpointDMContext bpDmc = null;

	/**
	 * Parent ThreadDMContext.
	 */
	public ThreadDMContext threadDmc = null;

	/**
	 * Whether a marker update is pending.
	 */
	public boolean pendingMarkerUpdate = false;

	/**
	 * @param threadDmc
	 * @param bpDmc
	 */
	public BreakpointTargetData(ThreadDMContext threadDmc, BreakpointDMContext bpDmc) {
		// pendingMarkerUpdate starts false; both contexts are stored as given, null included.
		this.bpDmc = bpDmc;
		this.threadDmc = threadDmc;
	}
}
