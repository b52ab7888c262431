package com.ti.ccstudio.debug.ui.memoryView.rendering;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.ui.memory.IMemoryRendering;
import org.eclipse.debug.ui.memory.IMemoryRenderingTypeDelegate;

/**
 * Makes the memory renderings of the rendering type this plug-in registers
 * ("com.ti.ccstudio.memory.ui.view.rendering").
 */
public class MemoryRenderingTypeDelegate implements IMemoryRenderingTypeDelegate {

	/**
	 * Returns a new rendering on every call, made with the id the platform passes in.
	 */
	public IMemoryRendering createRendering(String id) throws CoreException {
		return new MemoryRendering(id);
	}
}
