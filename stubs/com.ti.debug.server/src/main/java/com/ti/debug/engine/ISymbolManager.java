/*
 * Stand-in for the debug server's ISymbolManager (the native server is not shipped).
 */
package com.ti.debug.engine;

import com.ti.debug.engine.events.types.IStringEventListener;
import com.ti.debug.engine.framework.IDisposable;

public interface ISymbolManager extends IDisposable {
	boolean capableProgramOrSymbolLoad();
	ISymbolPackage getSymbolPackage();
	boolean isProgramLoadAllowed();
	boolean isProgramLoaded();
	boolean isProgramVerifyAllowed();
	void requestBinFileProgramLoad(String file, long address, IStringEventListener listener);
	void requestFileLoad(String file, IStringEventListener listener);
	void requestProgramLoad(String file, IStringEventListener listener);
	void requestProgramVerify(String file, IStringEventListener listener);
	void requestSymbolAdd(String file, IStringEventListener listener);
	void requestSymbolAddWithOffset(String file, long codeOffset, long dataOffset, IStringEventListener listener);
	void requestSymbolLoad(String file, IStringEventListener listener);
	void requestSymbolLoadWithOffset(String file, long codeOffset, long dataOffset, IStringEventListener listener);
	void requestSymbolRemove(String file, IStringEventListener listener);
	void requestSymbolUnload(IStringEventListener listener);
}
