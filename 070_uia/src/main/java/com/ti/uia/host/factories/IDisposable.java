package com.ti.uia.host.factories;

/**
 * The IDisposable interface provides common methods for sutting down
 * and destroying objects created by Factories.
 */
public interface IDisposable {

	/**
	 * Determine if this object is disposed.
	 * 
	 * @return true if disposed.
	 */
	public abstract boolean isDisposed();

	/**
	 * Release container object resources so that they can be garbage collected.
	 * 
	 */
	public abstract void dispose();

}
