/*
 * Stand-in for the debug server's ICallStack (the native server is not shipped).
 */
package com.ti.debug.engine;

public interface ICallStack {
	ICallFrame getFrame(int index);
	int getNumFrames();
	String reasonUnwindHalted();
}
