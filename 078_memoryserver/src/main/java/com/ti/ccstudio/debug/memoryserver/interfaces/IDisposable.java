package com.ti.ccstudio.debug.memoryserver.interfaces;

/**
 * An object that releases what it holds when disposed.
 */
public interface IDisposable {

	boolean isDisposed();

	/**
	 * isDisposed reports whether this has been called.
	 */
	void dispose();
}
