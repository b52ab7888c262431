// Stand-in for CDT DSF's debug service interface IMemory: reading, writing and filling target memory.
package org.eclipse.cdt.dsf.debug.service;

import org.eclipse.cdt.core.IAddress;
import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.datamodel.IDMData;
import org.eclipse.cdt.dsf.datamodel.IDMEvent;
import org.eclipse.cdt.dsf.datamodel.IDMService;
import org.eclipse.debug.core.model.MemoryByte;

public interface IMemory extends IDMService {

	interface IMemoryDMContext extends IDMContext {
	}

	interface IMemoryChangedEvent extends IDMEvent<IMemoryDMContext> {
		IAddress[] getAddresses();
	}

	void getMemory(IMemoryDMContext context, IAddress address, long offset, int word_size, int count,
			DataRequestMonitor<MemoryByte[]> drm);

	void setMemory(IMemoryDMContext context, IAddress address, long offset, int word_size, int count, byte[] buffer,
			RequestMonitor rm);

	void fillMemory(IMemoryDMContext context, IAddress address, long offset, int word_size, int count, byte[] pattern,
			RequestMonitor rm);
}
