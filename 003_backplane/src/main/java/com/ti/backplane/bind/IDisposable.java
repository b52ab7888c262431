/*
 * Implemented by binds; AbstractBind's dispose drops its status listeners.
 */
package com.ti.backplane.bind;

public interface IDisposable {
	void dispose();
}
