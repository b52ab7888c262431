// Stand-in for CDT's IRepositionableMemoryRendering2: a memory rendering that can also show a given address
// range.
package org.eclipse.cdt.debug.ui.provisional;

import java.math.BigInteger;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.ui.memory.IRepositionableMemoryRendering;

public interface IRepositionableMemoryRendering2 extends IRepositionableMemoryRendering {

	void goToAddress(BigInteger startAddress, BigInteger endAddress) throws DebugException;
}
