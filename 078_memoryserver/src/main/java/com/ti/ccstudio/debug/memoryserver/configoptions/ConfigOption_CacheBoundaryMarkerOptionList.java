package com.ti.ccstudio.debug.memoryserver.configoptions;

import java.util.ArrayList;

import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryLevelIndex;

/**
 * The memory levels whose cache line boundaries a client can mark ("Cache Line Boundary
 * Markers"), nearest the CPU first, after the entry NONE (no marks). An entry's index is its
 * level's {@link EnumMemoryLevelIndex#getIndex() index}.
 */
public class ConfigOption_CacheBoundaryMarkerOptionList extends ConfigOptionList implements IConfigOption_ListOfStrings {

	public static final String NAME = "Cache Line Boundary Markers"; //$NON-NLS-1$

	/**
	 * NONE always first, then each level at most once.
	 */
	private final ArrayList<EnumMemoryLevelIndex> memoryLevels = new ArrayList<EnumMemoryLevelIndex>();

	public ConfigOption_CacheBoundaryMarkerOptionList() {
		super(NAME);
		// NONE is always present, so index 0 always resolves.
		memoryLevels.add(EnumMemoryLevelIndex.NONE);
	}

	private EnumMemoryLevelIndex currentMemoryLevel = EnumMemoryLevelIndex.NONE;

	/** @return the names of the levels, in the order of {@link #getMapOfMemoryLevels()} */
	public ArrayList<String> getListOfStrings() {
		ArrayList<String> names = new ArrayList<String>();
		for (EnumMemoryLevelIndex level : memoryLevels) {
			names.add(level.name());
		}
		return names;
	}

	/**
	 * A hierarchy index, not a list position: with NONE and L2 listed, L2 sits at position 1 but
	 * returns 4.
	 */
	public int getCurrentIndex() {
		return currentMemoryLevel.getIndex();
	}

	/** @return the level whose line boundaries are marked, NONE for none */
	public EnumMemoryLevelIndex getCurrentMemoryLevel() {
		return currentMemoryLevel;
	}

	/**
	 * Chooses the level whose line boundaries are marked by the level's index.
	 */
	public boolean setCurrentIndex(int index, String[] errorInfo) {
		// Looks up by hierarchy index: with NONE and L2 listed, setCurrentIndex(4) picks L2 and
		// setCurrentIndex(1) fails.
		for (EnumMemoryLevelIndex level : memoryLevels) {
			if (level.getIndex() == index) {
				currentMemoryLevel = level;
				return true;
			}
		}
		// errorInfo must hold at least one element; a null or empty array throws here.
		errorInfo[0] = "No cache line boundary markers for memory level " + index; //$NON-NLS-1$
		return false;
	}

	/** Adds a level whose boundaries can be marked; a level is listed once. */
	public void addMemoryLevel(EnumMemoryLevelIndex level) {
		// contains keeps a level listed once even when several caches report it.
		if (!memoryLevels.contains(level)) {
			memoryLevels.add(level);
		}
	}

	/** @return the levels whose boundaries can be marked */
	public ArrayList<EnumMemoryLevelIndex> getMapOfMemoryLevels() {
		// A copy, so callers cannot change the listed levels.
		return new ArrayList<EnumMemoryLevelIndex>(memoryLevels);
	}
}
