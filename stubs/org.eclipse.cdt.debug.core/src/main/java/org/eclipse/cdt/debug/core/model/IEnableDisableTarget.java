// Stand-in for CDT's IEnableDisableTarget: adapter of a view element that can be enabled and disabled.
package org.eclipse.cdt.debug.core.model;

import org.eclipse.debug.core.DebugException;

public interface IEnableDisableTarget {

	boolean canEnableDisable();

	boolean isEnabled();

	void setEnabled(boolean enabled) throws DebugException;
}
