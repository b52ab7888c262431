/*
 * Stand-in for the debug server's ITargetState (the native server is not shipped).
 */
package com.ti.debug.engine;

public interface ITargetState {
	ExecutionState getExecutionState();
	HaltReason getHaltReason();
	boolean haltInUserContext();
	boolean isPowered();
	boolean isSecured();

	/** Execution state of a task. */
	enum ExecutionState {
		RUNNING, HALTED, FREE_RUNNING, HELD_IN_RESET, NO_CLOCK, NO_POWER, CABLE_BREAK, UNKNOWN
	}

	/** Why a task last halted. */
	enum HaltReason {
		UNKNOWN, USER_HALT, BREAKPOINT, SW_BREAKPOINT, HW_BREAKPOINT, GLOBAL_BREAKPOINT, STEP_COMPLETE, RESET
	}
}
