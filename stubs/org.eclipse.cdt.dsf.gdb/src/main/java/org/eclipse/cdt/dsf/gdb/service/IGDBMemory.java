// Stand-in for CDT DSF-GDB's IGDBMemory: a memory service that also tells address size and endianness.
package org.eclipse.cdt.dsf.gdb.service;

import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.debug.service.IMemory;

public interface IGDBMemory extends IMemory {

	void initializeMemoryData(IMemoryDMContext ctx, RequestMonitor rm);

	int getAddressSize(IMemoryDMContext context);

	boolean isBigEndian(IMemoryDMContext context);
}
