package com.ti.ccstudio.debug.memoryserver.configoptions;

import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryLevelIndex;
import com.ti.ccstudio.debug.memoryserver.memoryhierarchy.MemoryTypeDescriptor;

/**
 * The option that enables one level of the memory hierarchy (a cache or a memory).
 */
public interface IConfigOption_MemoryLevelEnable extends IConfigOption {

	MemoryTypeDescriptor getMemoryTypeDescriptor();

	EnumMemoryLevelIndex getMemoryLevelIndex();

	boolean isCache();

	/**
	 * ConfigOption_MemoryLevelEnable allows this only for caches and ignores setIsBypassed
	 * otherwise.
	 */
	boolean canBeBypassed();

	/**
	 * @return whether the client sees memory past this level, the level being switched off
	 */
	boolean isBypassed();

	void setIsBypassed(boolean bypassed);
}
