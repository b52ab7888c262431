/*
 * Stand-in for the debug server's ARM core properties manager (the native server is not
 * shipped): it tells whether a CPU is an ARM core.
 */
package com.ti.debug.engine.armproperties.impl;

import com.ti.debug.engine.IDspTask;

public class ArmManager {

	private final IDspTask task;

	public ArmManager(IDspTask task) {
		this.task = task;
	}

	/** True only for ARM CPUs, which the target configuration names by an isa starting with "ARM" or "Cortex". */
	public boolean isTargetSupported() {
		String isa = task.getTargetType();
		return isa != null && (isa.startsWith("ARM") || isa.startsWith("Cortex"));
	}

	public void dispose() {
	}
}
