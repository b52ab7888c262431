/*
 * Extends the DSF memory service with reads, tiled reads and string writes that take memory server
 * request parameters and a client handler alongside the usual request monitor.
 */
package com.ti.ccstudio.debug.dsf.extensions.service;

import com.ti.ccstudio.debug.memoryserver.MemoryRequestParameters;
import com.ti.ccstudio.debug.memoryserver.TileConversionParameters;
import com.ti.ccstudio.debug.memoryserver.interfaces.IMemoryRequestClient;
import com.ti.ccstudio.debug.memoryserver.interfaces.ITiledMemoryRequestClient;

import org.eclipse.cdt.core.IAddress;
import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.debug.service.IMemory;

/**
 * The memory service with reads and writes through the memory server of the context's task.
 */
public interface IMemory2 extends IMemory {

	void getMemory(IMemoryDMContext ctx, IAddress address, int count, MemoryRequestParameters dataReqParams,
			IMemoryRequestClient clientRequesthandler, DataRequestMonitor<Object> rm);

	/**
	 * Like getMemory, with tile conversion parameters and a client handler for tiled requests.
	 */
	void getTiledMemory(IMemoryDMContext ctx, IAddress address, int count, MemoryRequestParameters dataReqParams,
			TileConversionParameters tileConversionParams, ITiledMemoryRequestClient clientRequesthandler,
			DataRequestMonitor<Object> rm);

	/**
	 * The value comes as text; dataReqParams carries the value type and format style it is written
	 * in.
	 */
	void setMemory(IMemoryDMContext ctx, IAddress address, String data, MemoryRequestParameters dataReqParams,
			IMemoryRequestClient clientRequestHandler, DataRequestMonitor<Object> rm);
}
