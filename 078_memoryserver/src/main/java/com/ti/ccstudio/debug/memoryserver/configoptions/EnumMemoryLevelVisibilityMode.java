package com.ti.ccstudio.debug.memoryserver.configoptions;

/**
 * Which levels of the memory hierarchy a client shows memory through: none, the caches, or
 * every memory level.
 */
public enum EnumMemoryLevelVisibilityMode {
	NONE, CACHE_VISIBILITY, MEMORY_LEVEL_VISIBILITY
}
