package com.ti.ccstudio.debug.memoryserver.target;

import com.ti.ccstudio.debug.memoryserver.maps.AdrsMap;
import com.ti.ccstudio.debug.memoryserver.maps.AdrsRegion;
import com.ti.ccstudio.debug.memoryserver.memoryinfoitems.ListOfMemoryInfoItems;
import com.ti.ccstudio.debug.memoryserver.requestdescriptors.MemoryRequestDescriptor;
import com.ti.debug.engine.IDspMemory;

/**
 * Keeps what the completed reads of one memory page returned in the page's physical memory
 * view cache.
 */
public class MemoryRWHandler {

	private final AdrsMap physicalViewCache;

	public MemoryRWHandler(AdrsMap physicalViewCache) {
		this.physicalViewCache = physicalViewCache;
	}

	/**
	 * Takes the memory a completed request read into the view cache.
	 */
	public void config(MemoryRequestDescriptor req) {
		ListOfMemoryInfoItems info = req.getMemoryUpdateInfo();
		// Nothing is added when the items carry no engine memory object, including when none was
		// set.
		if (info != null && info.getDspMemoryObj() instanceof IDspMemory) {
			// The length counts the end address too: 0x100 to 0x1FF gives 0x100 MAUs.
			physicalViewCache.add(new AdrsRegion(req.getStartAdrs(), req.getEndAdrs() - req.getStartAdrs() + 1,
					(IDspMemory) info.getDspMemoryObj()));
		}
	}
}
