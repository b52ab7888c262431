/*
 * Exposes one memory level as a boolean option whose value lives in the descriptor's cache-enable
 * flag: every read and write goes through the descriptor, and bypass is the inverse of that flag,
 * for caches only.
 */
package com.ti.ccstudio.debug.memoryserver.configoptions;

import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryLevelIndex;
import com.ti.ccstudio.debug.memoryserver.memoryhierarchy.MemoryTypeDescriptor;

/**
 * The option that enables one level of the memory hierarchy; its value is the level's enable
 * state.
 */
public class ConfigOption_MemoryLevelEnable extends ConfigOption_Boolean implements IConfigOption_MemoryLevelEnable {

	private final MemoryTypeDescriptor memoryTypeDescriptor;

	public ConfigOption_MemoryLevelEnable(MemoryTypeDescriptor memoryTypeDescriptor) {
		// The base constructor stores this value directly, not through setValue, which matters
		// because memoryTypeDescriptor is still null at that point.
		super(memoryTypeDescriptor.getName(), EnumConfigOptionType.MEMORY_LEVEL_ENABLE,
				memoryTypeDescriptor.isCacheEnabled());
		this.memoryTypeDescriptor = memoryTypeDescriptor;
	}

	public MemoryTypeDescriptor getMemoryTypeDescriptor() {
		return memoryTypeDescriptor;
	}

	public EnumMemoryLevelIndex getMemoryLevelIndex() {
		return memoryTypeDescriptor.getMemoryLevelIndex();
	}

	public boolean isCache() {
		return memoryTypeDescriptor.isCache();
	}

	public boolean canBeBypassed() {
		return memoryTypeDescriptor.isCache();
	}

	public boolean isBypassed() {
		// Example: a cache whose descriptor reports enabled false gives true; a non-cache level
		// always gives false.
		return canBeBypassed() && !getValue();
	}

	public void setIsBypassed(boolean bypassed) {
		// Non-cache levels ignore the call.
		if (canBeBypassed()) {
			setValue(!bypassed);
		}
	}

	@Override
	public boolean getValue() {
		return memoryTypeDescriptor.isCacheEnabled();
	}

	@Override
	public void setValue(boolean value) {
		super.setValue(value);
		memoryTypeDescriptor.setCacheEnabled(value);
	}
}
