// Stand-in for CDT's TraditionalRenderingTypeDelegate: makes traditional renderings for the rendering type the
// bundle registers.
package org.eclipse.cdt.debug.ui.memory.traditional;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.ui.memory.IMemoryRendering;
import org.eclipse.debug.ui.memory.IMemoryRenderingTypeDelegate;

public class TraditionalRenderingTypeDelegate implements IMemoryRenderingTypeDelegate {

	public static final String ID = "org.eclipse.cdt.debug.ui.memory.traditional.TraditionalRendering"; //$NON-NLS-1$

	public IMemoryRendering createRendering(String id) throws CoreException {
		return new TraditionalRendering(id);
	}
}
