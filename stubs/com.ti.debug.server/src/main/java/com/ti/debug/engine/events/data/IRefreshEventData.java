/*
 * Stand-in for the debug server's IRefreshEventData (the native server is not shipped).
 */
package com.ti.debug.engine.events.data;

public interface IRefreshEventData {
	IRefreshEventData.RefreshReason getReasonForRefresh();
	int getRefreshType();

	/** Why views are asked to refresh. */
	enum RefreshReason {
		UserRequested, TargetHalt, TargetConnected, TargetWrite, ProbePointHit, ProgramLoad
	}
}
