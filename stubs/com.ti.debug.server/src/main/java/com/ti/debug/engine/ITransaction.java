/*
 * Stand-in for the debug server's ITransaction (the native server is not shipped).
 */
package com.ti.debug.engine;

import com.ti.debug.engine.framework.IDisposable;

public interface ITransaction extends IDisposable {
}
