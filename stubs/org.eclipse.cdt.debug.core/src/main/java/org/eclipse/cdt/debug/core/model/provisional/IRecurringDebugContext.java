// Stand-in for CDT's IRecurringDebugContext: a debug context recognised again across sessions by its id.
package org.eclipse.cdt.debug.core.model.provisional;

import org.eclipse.debug.core.DebugException;

public interface IRecurringDebugContext {

	String getContextID() throws DebugException;
}
