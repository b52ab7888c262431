// Stand-in for CDT's ICastToArray: adapter of a variable that can be shown as an array.
package org.eclipse.cdt.debug.core.model;

import org.eclipse.debug.core.DebugException;

public interface ICastToArray extends ICastToType {

	boolean canCastToArray();

	void castToArray(int startIndex, int length) throws DebugException;
}
