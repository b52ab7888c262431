package com.ti.ccstudio.debug.memoryserver.memoryinfoitems;

/**
 * One memory item as the server read it.
 */
public interface IMemoryItem {

	long getAddress();

	long getValue();
}
