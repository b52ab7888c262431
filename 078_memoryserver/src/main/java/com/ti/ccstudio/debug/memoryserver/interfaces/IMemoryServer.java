package com.ti.ccstudio.debug.memoryserver.interfaces;

import com.ti.ccstudio.debug.memoryserver.MemoryRequestParameters;
import com.ti.ccstudio.debug.memoryserver.TileConversionParameters;
import com.ti.ccstudio.debug.memoryserver.configoptions.ClientConfigOptions;
import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryRequestErrorCodes;
import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryViews;

/**
 * The memory server of one debug task: it reads and writes the task's memory for its clients.
 */
public interface IMemoryServer {

	ClientConfigOptions getClientConfigOptions();

	boolean isDisposed();

	int getNumMAUsPerMemoryItem(MemoryRequestParameters params);

	int getMaxAddressBusWidth(short memoryPage, EnumMemoryViews view);

	EnumMemoryRequestErrorCodes requestTargetMemoryRead(Object requester, long startAddress, int count,
			MemoryRequestParameters params, IMemoryRequestClient client, Object clientTag, long[] requestId,
			String[] errorInfo);

	EnumMemoryRequestErrorCodes requestTiledTargetMemoryRead(Object requester, MemoryRequestParameters params,
			TileConversionParameters tileConversionParams, ITiledMemoryRequestClient client, Object clientTag,
			long[] requestId, String[] errorInfo);

	EnumMemoryRequestErrorCodes requestTargetMemoryWrite_String(Object requester, long address, String data,
			MemoryRequestParameters params, IMemoryRequestClient client, Object clientTag, long[] nextAddress,
			String[] errorInfo);

	IMmuHandler getMmuHandler();

	boolean isPhysicalMemorySupported();

	void registerForMemoryHierarchyUpdatedEventCallback(
			com.ti.ccstudio.debug.memoryserver.public_events.IMemoryHierarchyUpdatedEventHandler client);

	/**
	 * Sets how often, in milliseconds, clients in continuous refresh mode re-read memory while
	 * the target runs.
	 */
	void setContinuousRefreshInterval(int interval);

	int getContinuousRefreshInterval();
}
