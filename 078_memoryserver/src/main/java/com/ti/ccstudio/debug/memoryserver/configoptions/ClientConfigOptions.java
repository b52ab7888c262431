package com.ti.ccstudio.debug.memoryserver.configoptions;

/**
 * The options a client of the memory server reads its requests with.
 */
public class ClientConfigOptions extends ConfigOptionList {

	private boolean memoryAnalysisEnabled;
	private boolean virtualMemorySupported;
	/**
	 * A client sees every memory level unless it chooses otherwise.
	 */
	private EnumMemoryLevelVisibilityMode memoryLevelVisibilityMode = EnumMemoryLevelVisibilityMode.MEMORY_LEVEL_VISIBILITY;

	public ClientConfigOptions() {
		super("Client Config Options"); //$NON-NLS-1$
	}

	/**
	 * @return whether the client's requests are run through the server's memory analyzers
	 */
	public boolean isMemoryAnalysisEnabled() {
		return memoryAnalysisEnabled;
	}

	public void setIsMemoryAnalysisEnabled(boolean memoryAnalysisEnabled) {
		this.memoryAnalysisEnabled = memoryAnalysisEnabled;
		// Only top-level entries are visited; an analysis option inside a nested list keeps its
		// value.
		for (IConfigOption option : this) {
			if (option instanceof ConfigOption_MemoryAnalysisEnable) {
				((ConfigOption_MemoryAnalysisEnable) option).setValue(memoryAnalysisEnabled);
			}
		}
	}

	/**
	 * @return whether the target translates virtual addresses (has an MMU)
	 */
	public boolean isVirtualMemorySupported() {
		return virtualMemorySupported;
	}

	public void setVirtualMemorySupported(boolean virtualMemorySupported) {
		this.virtualMemorySupported = virtualMemorySupported;
	}

	public EnumMemoryLevelVisibilityMode getMemoryLevelVisibilityMode() {
		return memoryLevelVisibilityMode;
	}

	public void setMemoryLevelVisibilityMode(EnumMemoryLevelVisibilityMode mode) {
		this.memoryLevelVisibilityMode = mode;
	}

	/**
	 * @return whether the options were released for good (the server's options never are)
	 */
	public boolean isDisposed() {
		return false;
	}

	/**
	 * Defaults to false, so requests go through the server's cache.
	 */
	private boolean bypassCache;

	/**
	 * @return whether requests go to the target rather than the server's cache
	 */
	public boolean isBypassCache() {
		return bypassCache;
	}

	/**
	 * @param bypassCache whether requests go to the target rather than the server's cache
	 */
	public void setBypassCache(boolean bypassCache) {
		this.bypassCache = bypassCache;
	}

	/**
	 * @return the factory the options came from, null for the server's own options
	 */
	public com.ti.ccstudio.debug.memoryserver.interfaces.IRecyclingFactory getFactory() {
		return factory;
	}

	public void setFactory(com.ti.ccstudio.debug.memoryserver.interfaces.IRecyclingFactory factory) {
		this.factory = factory;
	}

	private com.ti.ccstudio.debug.memoryserver.interfaces.IRecyclingFactory factory;

	/**
	 * Gives the options back to the factory they came from; the server's own options (no factory)
	 * stay as they are.
	 */
	public void dispose(com.ti.ccstudio.debug.memoryserver.interfaces.IRecyclingFactory factory) {
		// Goes by the factory passed in, not the one set with setFactory.
		if (factory != null) {
			for (IConfigOption option : this) {
				// Only ConfigOption entries are released; other IConfigOption implementations are
				// skipped.
				if (option instanceof ConfigOption) {
					((ConfigOption) option).release();
				}
			}
		}
	}

	/**
	 * Takes the options that the server's factory settings have changed since this copy was made.
	 */
	public void getUpdatesFromFactory() {
	}
}
