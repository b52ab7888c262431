/*
 * Adds hooks a timebase uses to push now and zero values to its sibling timebases, raise change
 * events, and count references.
 */
package com.ti.uia.globaltimebase.session;

import com.ti.uia.globaltimebase.ISession;

/**
 * @see ISession
 */
public interface ISessionInternal extends ISession, IDisposable {

	/**
	 * The caller is skipped because it has already updated its own timelines.
	 */
	public void setNowForOtherTimebases(Timebase caller, long globalTickCount);
	public void setZeroForOtherTimebases(Timebase caller, long globalTickCount);
	public void raiseNowChangedEvent();
	public void raiseZeroChangedEvent();
	
	public int getReferenceCount();
	public void incrReferenceCount();
	public void decrReferenceCount();
}
