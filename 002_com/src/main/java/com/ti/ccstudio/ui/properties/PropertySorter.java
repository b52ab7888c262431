package com.ti.ccstudio.ui.properties;

import com.ti.ccstudio.ui.properties.viewer.eclipse.PropertySheetSorter;

import org.eclipse.ui.views.properties.IPropertySheetEntry;

/**
 * The default property sorter class.
 * 
 */
public class PropertySorter extends PropertySheetSorter {

	/**
	 * Allows the sorter to be disabled. If false then no sorting is done.
	 */
	private boolean fSorted = false;

	/**
	 * Default constructor
	 */
	public PropertySorter() {

	}

	/**
	 * Constructor
	 * 
	 * @param sorted
	 *            True to enable sorting, false to disable sorting
	 */
	public PropertySorter(boolean sorted) {
		// Sorting defaults to off. With it off, both compare methods return 0 for every pair, so
		// entries and categories keep their incoming order as far as the sort is stable.
		fSorted = sorted;
	}

	/**
	 * Compares two property entries using the superclass ordering when
	 * sorting is enabled; otherwise all entries compare as equal.
	 * 
	 * @param entryA
	 *            the first entry
	 * @param entryB
	 *            the second entry
	 * @return positive, negative or 0, if the entryA is after, before, or
	 *         equidistant to entryB.
	 */
	public int compare(IPropertySheetEntry entryA, IPropertySheetEntry entryB) {
		// Returning 0 for every pair makes all entries equal, which disables reordering without
		// replacing the sorter.
		if (fSorted) {
			return super.compare(entryA, entryB);
		} else {
			return 0;
		}
	}

	/**
	 * Compares two property entry categories using the superclass ordering
	 * when sorting is enabled; otherwise all categories compare as equal.
	 * 
	 * @param categoryA
	 *            the first category
	 * @param categoryB
	 *            the second category
	 * @return positive, negative or 0, if the categoryA is after, before, or
	 *         equidistant to categoryB.
	 */
	public int compareCategories(String categoryA, String categoryB) {
		if (fSorted) {
			return super.compareCategories(categoryA, categoryB);
		} else {
			return 0;
		}
	}

}
