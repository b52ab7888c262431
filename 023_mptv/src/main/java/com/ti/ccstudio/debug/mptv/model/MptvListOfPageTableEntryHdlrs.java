package com.ti.ccstudio.debug.mptv.model;

import com.ti.ccstudio.debug.mptv.enums.EnumSortOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * MptvListOfPageTableEntryHdlrs Represents the list of page table entry
 * handlers owned by a page table handler. <br>
 * 
 */
public class MptvListOfPageTableEntryHdlrs
		implements Iterator<MptvPageTableEntryHdlr>, Iterable<MptvPageTableEntryHdlr> {
	/**
	 * Constructor.
	 * 
	 * @param _pageTableHdlrThatOwnsThisList
	 *            The {@link MptvPageTableHdlr} that owns this list.
	 */
	public MptvListOfPageTableEntryHdlrs(MptvPageTableHdlr _pageTableHdlrThatOwnsThisList) {
		list = new ArrayList<MptvPageTableEntryHdlr>();
		pageTableHdlrThatOwnsThisList = _pageTableHdlrThatOwnsThisList;
	}

	private ArrayList<MptvPageTableEntryHdlr> list = null;

	/**
	 * The {@link MptvPageTableHdlr} that owns this list.
	 */
	public MptvPageTableHdlr getPageTableHdlrThatOwnsThisList() {
		return pageTableHdlrThatOwnsThisList;
	}

	private MptvPageTableHdlr pageTableHdlrThatOwnsThisList = null;

	/**
	 * Gets the {@link MptvPageTableEntryHdlr} at the specified index in this
	 * list.
	 * 
	 * @param index
	 *            Index of element to return.
	 * @return Element at the specified position in this list.
	 */
	public MptvPageTableEntryHdlr get(int index) {
		return list.get(index);
	}

	/**
	 * Appends the specified {@link MptvPageTableEntryHdlr} to the end of this
	 * list.
	 * 
	 * @param value
	 *            {@link MptvPageTableEntryHdlr} to be appended to this list.
	 */
	public void add(MptvPageTableEntryHdlr value) {
		list.add(value);
	}

	/**
	 * Gets the number of elements in the list.
	 * 
	 * @return Number of elements in the list.
	 */
	public int size() {
		return list.size();
	}

	/**
	 * Method to indicate how elements are sorted in this list.
	 * 
	 * @return Parameter used to sort this list (virtual or physical addresses)
	 *         of type {@link EnumSortOptions}.
	 * 
	 */
	public EnumSortOptions getSortBy() {
		return sortBy;
	}

	/**
	 * Method to set how the elements in this list are sorted.
	 * 
	 * @param value
	 *            Parameter used to sort this list (virtual or physical
	 *            addresses) of type {@link EnumSortOptions}.
	 */
	public synchronized void setSortBy(EnumSortOptions value) {
		// The entries are only updated when the option changes. An entry added later keeps its own
		// setting until the option changes again.
		if (sortBy != value) {
			sortBy = value;
			EnumSortOptions sortByTemp = value;
			// Call each PageTableEntryHdlr in the list and tell it how to sort.
			for (int i = 0; i < list.size();) {
				MptvPageTableEntryHdlr mpteh = list.get(i++);
				mpteh.setSortBy(sortByTemp);
			}
		}
	}

	private EnumSortOptions sortBy = EnumSortOptions.VIRTUAL_START_ADRS;

	/**
	 * Gets the minimum physical address from all of the
	 * {@link MptvPageTableEntryHdlr} objects in this list.
	 * 
	 * @return Minimum physical address from all of the
	 *         {@link MptvPageTableEntryHdlr} objects in this list, or -1 if
	 *         the list is empty.
	 */
	public synchronized long getMinPhysicalAdrs() {
		// Starts at -1, which compares as the largest unsigned value, so any entry replaces it and
		// an empty list returns -1. Physical addresses above 0x7FFFFFFFFFFFFFFF are ordered as
		// unsigned.
		long result = -1;
		for (MptvPageTableEntryHdlr pageTableEntryHdlr : list) {
			// -1 is the largest value when compared unsigned
			if (Long.compareUnsigned(pageTableEntryHdlr.getPhysicalStartAdrs(), result) < 0) {
				result = pageTableEntryHdlr.getPhysicalStartAdrs();
			}
		}
		return result;
	}

	/**
	 * Gets the maximum physical address from all of the
	 * {@link MptvPageTableEntryHdlr} objects in this list.
	 * 
	 * @return Maximum physical address from all of the
	 *         {@link MptvPageTableEntryHdlr} objects in this list.
	 */
	public synchronized long getMaxPhysicalAdrs() {
		// Starts at 0 and compares signed, so an empty list returns 0. An address with the top bit
		// set is negative here and never becomes the maximum, unlike the unsigned minimum above.
		long result = 0;
		for (MptvPageTableEntryHdlr pageTableEntryHdlr : list) {
			if (pageTableEntryHdlr.getPhysicalStartAdrs() > result) {
				result = pageTableEntryHdlr.getPhysicalStartAdrs();
			}
		}
		return result;
	}

	/**
	 * Gets the number of "Displayable" elements in the list.
	 * 
	 * @return Number of "Displayable" elements in the list.
	 */
	public synchronized int getNumDisplayable() {
		int result = 0;
		for (MptvPageTableEntryHdlr pageTableEntryHdlr : list) {
			if (pageTableEntryHdlr.isDisplayable()) {
				result++;
			}
		}
		return result;
	}

	/**
	 * Gets the number of elements in the list that are valid page table
	 * pointers.
	 * 
	 * @return Number of elements in the list that are valid page table
	 *         pointers.
	 */
	public synchronized int getNumPtesThatPointToPageTables() {
		int result = 0;
		for (MptvPageTableEntryHdlr pageTableEntryHdlr : list) {
			if (pageTableEntryHdlr.isPageTablePointer()) {
				if (pageTableEntryHdlr.isPageTablePointerValid()) {
					result++;
				}
			}
		}
		return result;
	}

	/**
	 * Returns the number of entries in ALL the page tables pointed to by the
	 * valid page table pointers in this list, based on the page table handler
	 * templates.
	 * 
	 * @return Number of entries in ALL the page tables pointed to by this
	 *         list.
	 */
	public synchronized long getNumL2PtesInPointedToPageTables() {
		long result = 0;
		int indexOfPageTableHandler = 0;
		// Each valid pointer's table size comes from the owner MMU handler's template list,
		// indexed by the entry's handler index. An index outside that list throws.
		ArrayList<MptvPageTableHdlr> listOfPageTableHdlrTemplates = pageTableHdlrThatOwnsThisList.getMmuHdlr()
				.getListOfPageTableHdlrTemplates();

		MptvPageTableHdlr secondaryPageTableTemplate = null;

		for (MptvPageTableEntryHdlr pageTableEntryHdlr : list) {
			if (pageTableEntryHdlr.isPageTablePointer()) {
				if (pageTableEntryHdlr.isPageTablePointerValid()) {
					indexOfPageTableHandler = pageTableEntryHdlr.getIndexOfPageTableHandler();

					secondaryPageTableTemplate = listOfPageTableHdlrTemplates.get(indexOfPageTableHandler);

					// The result is a sum, for example pointers to two tables of 256 entries each
					// give 512. It is a long so that large totals do not overflow int.
					result += secondaryPageTableTemplate.getNumEntries();
				}
			}
		}

		return result;
	}

	/**
	 * The cursor for the Iterator methods, where -1 means before the first element. It is shared
	 * by all callers of one list.
	 */
	private int currentIndex = -1;

	/**
	 * Resets the index in the list to the initial point. Also makes sure the
	 * next() function will start at the beginning of the list.
	 */
	public void reset() {
		currentIndex = -1;
	}

	/**
	 * Gets the current item in the list.
	 * 
	 * @return The current item in the list. If the current index in the
	 *         collection is invalid then null will be returned.
	 */
	public MptvPageTableEntryHdlr getCurrent() {
		MptvPageTableEntryHdlr result = null;

		// This locks the list object, but the synchronized methods lock this object instead. The
		// two locks do not exclude each other.
		synchronized (list) {
			if (currentIndex >= 0 && list.size() > currentIndex) {
				result = list.get(currentIndex);
			}
		}

		return result;
	}

	/**
	 * Returns the next {@link MptvPageTableEntryHdlr} in the list.
	 * 
	 * @return Next {@link MptvPageTableEntryHdlr} in the list. If the end of
	 *         the list is already reached then null will be returned. Use
	 *         {@link MptvListOfPageTableEntryHdlrs#hasNext()} to determine
	 *         if the end has been reached or not.
	 * 
	 */
	@Override
	public MptvPageTableEntryHdlr next() {
		MptvPageTableEntryHdlr result = null;

		synchronized (list) {
			if (currentIndex + 1 < list.size()) {
				currentIndex++;
				result = list.get(currentIndex);
			}
		}

		return result;
	}

	/**
	 * Determines if the list has another {@link MptvPageTableEntryHdlr}.
	 * 
	 * @return True if the list has another {@link MptvPageTableEntryHdlr} in
	 *         the list, otherwise it returns false.
	 */
	@Override
	public boolean hasNext() {
		boolean result = false;

		if (currentIndex + 1 < list.size()) {
			result = true;
		}

		return result;
	}

	/**
	 * Removes the current item in the list.
	 */
	@Override
	public synchronized void remove() {
		if (currentIndex >= 0 && currentIndex < list.size()) {
			// remove(int) shifts later elements left, so the cursor is stepped back and the next
			// call to next() returns the element after the removed one.
			remove(currentIndex);
			currentIndex--;
		} else {
			// Thrown when next() has not been called yet, or when the list is empty.
			throw new ArrayIndexOutOfBoundsException();
		}
	}

	/**
	 * Releases and removes the {@link MptvPageTableEntryHdlr} at the specified
	 * position in this list. Shifts any subsequent elements to the left
	 * (subtracts one from their indices).
	 * 
	 * @param index
	 *            Index of the {@link MptvPageTableEntryHdlr} to be removed.
	 * 
	 * @exception ArrayIndexOutOfBoundsException
	 *                Thrown if index lies outside the list range.
	 */
	public synchronized void remove(int index) {
		MptvPageTableEntryHdlr pteHdlr = null;

		synchronized (list) {

			if (index < 0 || index >= list.size()) {
				throw new ArrayIndexOutOfBoundsException();
			}

			pteHdlr = list.get(index);

			// A null entry is removed without a release call.
			if (pteHdlr != null) {
				pteHdlr.release();
			}
			
			list.remove(index);
		}
	}

	/**
	 * Clears the list. Actually, this function just calls {@link #flush()}.
	 */
	public void clear() {
		flush();
	}

	/**
	 * Method to individually remove all the items in the list.
	 */
	public synchronized void flush() {
		synchronized (list) {
			// Removing from the front until empty releases every handler exactly once. The list
			// lock is re-entrant, so the nested remove(0) can take it again.
			while (list.size() > 0) {
				remove(0);
			}
		}
	}

	/**
	 * Method to clear the list without releasing the
	 * {@link MptvPageTableEntryHdlr} objects in the list.
	 */
	public void clearListWithoutReleasingHandlers() {
		synchronized (list) {
			// The handlers stay alive and are not returned to their factory. Use this when the
			// entries are owned by another list, as with the master page table proxy.
			list.clear();
		}
	}

	/**
	 * Allows this list to be used with a for loop like below : <b>
	 * for(MptvPageTableEntryHdlr pte : getListOfPteHdlrs()){...}</b>
	 * 
	 * @return Iterator
	 */
	@Override
	public Iterator<MptvPageTableEntryHdlr> iterator() {
		// The cursor is reset, but the loop walks the ArrayList's own iterator. If the list is
		// changed structurally during a for-each, that iterator throws
		// ConcurrentModificationException.
		reset();
		return list.iterator();
	}

	/**
	 * Sorts the list.
	 * 
	 * @see MptvPageTableEntryHdlr#setSortBy(EnumSortOptions) setSortBy()
	 * 
	 */
	public void sort() {
		synchronized (list) {
			// Sorting uses the entries' natural ordering, which depends on each entry's sort
			// option. Call setSortBy first so that every entry compares the same way.
			Collections.sort(list);
		}
	}
}
