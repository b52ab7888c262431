package com.ti.uia.globaltimebase.session;

/**
 * Lets the session, its timebases and their timelines release their references in one call,
 * without waiting for garbage collection.
 */
public interface IDisposable {

	/**
	 * dispose - 
	 * 		Allows for non-garbage collection based destruction of the object instance.
	 */
	public abstract void dispose();

	/**
	 * isDisposed
	 * 		If true then internal data structures have been cleared, and all references 
	 * 		to provided data objects have been released (but there may still
	 * 		exist references to this object instance).
	 * @return true once dispose has been called
	 */
	public abstract boolean isDisposed();
}
