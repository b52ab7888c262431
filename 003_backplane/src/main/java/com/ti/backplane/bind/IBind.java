package com.ti.backplane.bind;

/**
 * A named element of a bind factory, with a status.
 */
public interface IBind extends IDisposable {
	/**
	 * The name may be null; AbstractBind then traces with its class name.
	 */
	String getName();

	IStatus getStatus();

	void addStatusListener(IStatusListener listener);

	void removeStatusListener(IStatusListener listener);
}
