package com.ti.ccstudio.debug.memoryserver.interfaces;

import com.ti.ccstudio.debug.memoryserver.MemoryRequestParameters;
import com.ti.ccstudio.debug.memoryserver.TileConversionParameters;
import com.ti.ccstudio.debug.memoryserver.configoptions.ClientConfigOptions;
import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryRequestErrorCodes;
import com.ti.ccstudio.debug.memoryserver.configoptions.MemoryView;
import com.ti.ccstudio.debug.memoryserver.enums.EnumDspValueType;
import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryViews;
import com.ti.ccstudio.debug.memoryserver.memoryhierarchy.MemoryHierarchyHandler;
import com.ti.ccstudio.debug.memoryserver.util.DataTypeFormat;
import com.ti.debug.engine.IDspTask;
import com.ti.debug.engine.IDspValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The memory server of one debug task: it reads and writes the task's memory for its clients.
 */
public interface IMemoryServer {

	ClientConfigOptions getClientConfigOptions();

	boolean isDisposed();

	/**
	 * The number of MAUs one item of the params' value type spans.
	 */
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

	/**
	 * @return the debug engine's task whose memory the server reads
	 */
	IDspTask getDspTask();

	/**
	 * Tells the client, until it unregisters, each time what the server holds of target memory is
	 * dropped (the target halted, ran, was written, connected or disconnected) and why.
	 */
	void registerForRefreshRequiredCallback(
			com.ti.ccstudio.debug.memoryserver.public_events.IClientRefreshRequiredEventHandler client);

	void unRegisterForRefreshRequiredCallback(
			com.ti.ccstudio.debug.memoryserver.public_events.IClientRefreshRequiredEventHandler client,
			boolean isDisposing);

	/**
	 * @return the caches of the memory page, nearest the CPU first
	 */
	MemoryHierarchyHandler getMemoryHierarchyHandler(short page);

	/**
	 * @return the views of memory a client can be shown: the memory as the CPU sees it and, on a
	 *         target with an MMU, the physical memory
	 */
	default Collection<MemoryView> getSupportedViews() {
		List<MemoryView> views = new ArrayList<MemoryView>();
		// The CPU view is always listed first.
		views.add(new MemoryView(EnumMemoryViews.CPU_MEMORY_VIEW, "CPU Memory View")); //$NON-NLS-1$
		// The physical view is listed only on a target that supports it.
		if (isPhysicalMemorySupported()) {
			views.add(new MemoryView(EnumMemoryViews.PHYSICAL_MEMORY_VIEW, "Physical Memory View")); //$NON-NLS-1$
		}
		return views;
	}

	/**
	 * @return the ways the server can show the items of the memory page: every style of each size
	 *         of data the debug engine reads on the page
	 */
	default List<DataTypeFormat> getSupportedTypes(short page) {
		// Formats are returned in the order of the engine's supported types.
		List<DataTypeFormat> formats = new ArrayList<DataTypeFormat>();
		// Holds the display strings already added, so a format reached through several engine
		// types appears once.
		List<String> listed = new ArrayList<String>();
		// This asks the debug engine on every call; nothing is cached here.
		for (IDspValue.SupportedType supported : getDspTask().getMemoryAccess().getSupportedTypes(page)) {
			for (EnumDspValueType type : EnumDspValueType.values()) {
				// DSP_FAR_POINTER is left out even when its engine type is supported.
				if (type != EnumDspValueType.DSP_FAR_POINTER && type.toEngineType() == supported.DataType) {
					for (DataTypeFormat format : DataTypeFormat.getFormatsOfFamily(type)) {
						if (!listed.contains(format.getDisplayString())) {
							listed.add(format.getDisplayString());
							formats.add(format);
						}
					}
				}
			}
		}
		return formats;
	}
}
