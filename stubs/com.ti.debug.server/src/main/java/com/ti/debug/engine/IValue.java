/*
 * Stand-in for the debug server's IValue (the native server is not shipped).
 */
package com.ti.debug.engine;

import com.ti.debug.engine.framework.IDisposable;

public interface IValue extends IDisposable {
	IDspValue getDspValue();
	String getString();
}
