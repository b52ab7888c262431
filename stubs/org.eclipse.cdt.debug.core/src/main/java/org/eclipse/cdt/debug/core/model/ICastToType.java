// Stand-in for CDT's ICastToType: adapter of a variable that can be shown cast to another type.
package org.eclipse.cdt.debug.core.model;

import org.eclipse.debug.core.DebugException;

public interface ICastToType {

	boolean canCast();

	String getCurrentType();

	void cast(String type) throws DebugException;

	void restoreOriginal() throws DebugException;

	boolean isCasted();
}
