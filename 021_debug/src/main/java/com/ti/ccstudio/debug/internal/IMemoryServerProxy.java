/*
 * Declares one call that pairs a thread debug context with a memory server.
 */
package com.ti.ccstudio.debug.internal;

import com.ti.ccstudio.debug.memoryserver.interfaces.IMemoryServer;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;

public interface IMemoryServerProxy
{
	public void register(ThreadDMContext context, IMemoryServer memoryServer);

}
