/*
 * Stand-in for the debug server's IDspRegister (the native server is not shipped).
 */
package com.ti.debug.engine;

import com.ti.debug.engine.framework.IDisposable;

public interface IDspRegister extends IDisposable {
	int getDspValue(IDspValue value, int index);
	int getID();
}
