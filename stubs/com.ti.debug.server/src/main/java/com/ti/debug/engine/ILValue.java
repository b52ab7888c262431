/*
 * Stand-in for the debug server's ILValue (the native server is not shipped).
 */
package com.ti.debug.engine;

import com.ti.debug.engine.framework.IDisposable;

public interface ILValue extends IDisposable {
	ILocation getLocation();
	IType getType();
	IValue getValue();
	boolean hasLocation();
	boolean hasValue();
}
