package com.ti.ccstudio.debug.memoryserver.configoptions;

import java.util.ArrayList;

import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryLevelIndex;

/**
 * The memory levels whose cache line boundaries a client can mark ("Cache Boundary Marker
 * Options"), nearest the CPU first.
 */
public class ConfigOption_CacheBoundaryMarkerOptionList extends ConfigOptionList implements IConfigOption_ListOfStrings {

	public static final String NAME = "Cache Boundary Marker Options"; //$NON-NLS-1$

	private final ArrayList<EnumMemoryLevelIndex> memoryLevels = new ArrayList<EnumMemoryLevelIndex>();

	public ConfigOption_CacheBoundaryMarkerOptionList() {
		super(NAME);
	}

	/** Adds a level whose boundaries can be marked; a level is listed once. */
	public void addMemoryLevel(EnumMemoryLevelIndex level) {
		if (!memoryLevels.contains(level)) {
			memoryLevels.add(level);
		}
	}

	/** @return the levels whose boundaries can be marked */
	public ArrayList<EnumMemoryLevelIndex> getMapOfMemoryLevels() {
		return new ArrayList<EnumMemoryLevelIndex>(memoryLevels);
	}
}
