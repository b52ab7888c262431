package com.ti.ccstudio.debug.memoryserver.configoptions;

/**
 * The list of memory level enable options ("Memory Level Coloring Options"): which levels of the
 * hierarchy a client sees memory through.
 */
public class ConfigOption_MemoryLevelVisibilityOptionList extends ConfigOptionList implements IConfigOption_ListOfStrings {

	public static final String NAME = "Memory Level Coloring Options"; //$NON-NLS-1$

	public ConfigOption_MemoryLevelVisibilityOptionList() {
		super(NAME);
	}

	/**
	 * -1 until an entry is chosen.
	 */
	private int currentIndex = -1;

	public java.util.ArrayList<String> getListOfStrings() {
		java.util.ArrayList<String> names = new java.util.ArrayList<String>();
		for (IConfigOption option : this) {
			names.add(option.getName());
		}
		return names;
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public boolean setCurrentIndex(int index, String[] errorInfo) {
		// The index is a position in this list, as in getListOfStrings, unlike the cache boundary
		// markers, which go by level index.
		if (index < 0 || index >= size()) {
			// errorInfo must hold at least one element.
			errorInfo[0] = "No memory level at index " + index; //$NON-NLS-1$
			return false;
		}
		currentIndex = index;
		return true;
	}

	/**
	 * @return whether a level that can be bypassed is switched off
	 */
	public boolean isAnyMemoryLevelBypassed() {
		for (IConfigOption option : this) {
			// Entries other than level enable options are skipped.
			if (option instanceof ConfigOption_MemoryLevelEnable) {
				ConfigOption_MemoryLevelEnable level = (ConfigOption_MemoryLevelEnable) option;
				if (level.canBeBypassed() && !level.getValue()) {
					return true;
				}
			}
		}
		return false;
	}
}
