package com.ti.ccstudio.debug.memoryserver.configoptions;

/**
 * Which levels of the memory hierarchy a client shows memory through: none, the caches, or
 * every memory level.
 */
public enum EnumMemoryLevelVisibilityMode {
	/**
	 * The strings are shown to users; ClientConfigOptions starts at MEMORY_LEVEL_VISIBILITY.
	 */
	NONE("None"), CACHE_VISIBILITY("Cache Coloring"), MEMORY_LEVEL_VISIBILITY("Memory Level Coloring"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	private final String configOptionString;

	private EnumMemoryLevelVisibilityMode(String configOptionString) {
		this.configOptionString = configOptionString;
	}

	/** @return the mode's name as the server's options list it to the user */
	public String toConfigOptionString() {
		return configOptionString;
	}
}
