package com.ti.ccstudio.internal.ui.contribution.filters;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Holds, for one perspective id, the context menu and toolbar filter ids of each part id, built up
 * through the add methods and read through the getters.
 */
public class PerspectiveDescriptor {
	private final String fId;
	private final Map<String, Set<String>> fContextMenuFilters;
	private final Map<String, Set<String>> fToolbarFilters;
	/**
	 * One shared empty set handed out for every part with no filters; callers cannot add to it and
	 * so cannot slip entries into the descriptor.
	 */
	private final Set<String> EMPTY_FILTERS; // Set is immutable
	
	PerspectiveDescriptor(String id) {
		fId = id;
		EMPTY_FILTERS = Collections.unmodifiableSet(new HashSet<String>());
		fContextMenuFilters = new HashMap<String, Set<String>>();
		fToolbarFilters = new HashMap<String, Set<String>>();
	}
	
	String getId() {
		return fId;
	}
	
	/**
	 * Get the context menu filters for the specified part id
	 * @param partId id associated with the part. (See {@link PartContributionFilter} class)
	 * @return Set of filter ids associated with the part, or an empty set if there are none
	 */
	Set<String> getPartContextMenuFilters(String partId) {
		// A missing part id gives the shared read-only empty set, never null; a part with filters
		// gives the live set, so later adds show up in it.
		Set<String> set = fContextMenuFilters.get(partId);
		if (set == null) {
			set = EMPTY_FILTERS;
		}
		return set;
	}
	
	/**
	 * Get the toolbar filters for the specified part id
	 * @param partId id associated with the part. (See {@link PartContributionFilter} class)
	 * @return Set of filter ids associated with the part, or an empty set if there are none
	 */
	Set<String> getPartToolbarFilters(String partId) {
		Set<String> set = fToolbarFilters.get(partId);
		if (set == null) {
			set = EMPTY_FILTERS;
		}
		return set;
	}
	
	/**
	 * The set for a part is created on first use; adding the same filter id twice keeps one entry.
	 */
	void addContextMenuFilter(String partId, String filterId) {
		Set<String> set = fContextMenuFilters.get(partId);
		
		// If the set does not exist, then create one
		if (set == null) {
			set = new HashSet<String>();
			fContextMenuFilters.put(partId, set);
		}
		
		set.add(filterId);
	}
	
	/**
	 * Same as addContextMenuFilter, but kept in a separate map, so a toolbar filter never hides a
	 * context menu item.
	 */
	void addToolbarFilter(String partId, String filterId) {
		Set<String> set = fToolbarFilters.get(partId);
		
		// If the set does not exist, then create one
		if (set == null) {
			set = new HashSet<String>();
			fToolbarFilters.put(partId, set);
		}
		
		set.add(filterId);
	}
}
