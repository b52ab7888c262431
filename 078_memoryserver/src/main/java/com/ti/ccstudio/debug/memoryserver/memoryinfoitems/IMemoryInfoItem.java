package com.ti.ccstudio.debug.memoryserver.memoryinfoitems;

/**
 * One piece of information the server gives about an address: a name and what it says, e.g.
 * the level of the memory hierarchy and the value held there.
 */
public interface IMemoryInfoItem {

	/**
	 * For a memory item, the level's name, e.g. "NONE" for an item outside the caches.
	 */
	String getName();

	String getInfo();
}
