package com.ti.ccstudio.debug.mptv.model;

import com.ti.ccstudio.debug.mptv.enums.EnumSortOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * MptvListOfPteDisplayHdlrs Represents the list of MptvPteDisplayHdlr handlers
 * owned by a core handler. <br>
 * 
 */
public class MptvListOfPteDisplayHdlrs implements Iterator<MptvPteDisplayHdlr>, Iterable<MptvPteDisplayHdlr> {
	/**
	 * Constructor
	 * 
	 * @param _coreHdlrThatOwnsThisList
	 *            Object that owns this list.
	 */
	public MptvListOfPteDisplayHdlrs(MptvCoreHdlr _coreHdlrThatOwnsThisList) {
		list = new ArrayList<MptvPteDisplayHdlr>();
		coreHdlrThatOwnsThisList = _coreHdlrThatOwnsThisList;
	}
	
	/**
	 * This returns the internal list itself, so changes made through it skip the sort-option sync
	 * in add.
	 */
	public ArrayList<MptvPteDisplayHdlr> getList() {
		return list;
	}
	
	private ArrayList<MptvPteDisplayHdlr> list = null;

	/**
	 * The {@link MptvCoreHdlr} that owns this list.
	 */
	public MptvCoreHdlr getCoreHdlrThatOwnsThisList() {
		return coreHdlrThatOwnsThisList;
	}

	private MptvCoreHdlr coreHdlrThatOwnsThisList = null;

	/**
	 * Gets the {@link MptvPteDisplayHdlr} at the specified index in this list.
	 * 
	 * @param itemIndex
	 *            Index of element to return.
	 * @return Element at the specified position in this list.
	 */
	public MptvPteDisplayHdlr get(int itemIndex) {
		if (itemIndex < list.size() && itemIndex >= 0) {
			return list.get(itemIndex);
		} else {
			throw new ArrayIndexOutOfBoundsException();
		}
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
	public void setSortBy(EnumSortOptions value) {
		if (sortBy != value) {
			sortBy = value;

			MptvPteDisplayHdlr pteDisplayHdlr = null;

			// Call each display handler in the list and tell it how to sort.
			for (MptvPteDisplayHdlr i : list) {
				pteDisplayHdlr = i;
				pteDisplayHdlr.setSortBy(value);
			}
		}
	}

	private EnumSortOptions sortBy = EnumSortOptions.VIRTUAL_START_ADRS;

	/**
	 * Gets the grid row number of the first item in the list.
	 * 
	 * @return Grid row number of the first item in the list.
	 */
	public int getFirstGridRowNumberInList() {
		return firstGridRowNumberInList;
	}

	/**
	 * Sets the grid row number of the first item in the list.
	 * 
	 * @param value
	 *            Grid row number of the first item in the list.
	 */
	public void setFirstGridRowNumberInList(int value) {
		firstGridRowNumberInList = value;
	}

	private int firstGridRowNumberInList = 0;

	/**
	 * Gets the number of items in the list that are valid page table pointers.
	 * 
	 * @return Number of items in the list that are valid page table pointers.
	 */
	public int getNumPageTables() {
		int numPageTables = 0;
		for (MptvPteDisplayHdlr mptvPteDisplayHdlr : this.list) {
			if (mptvPteDisplayHdlr.isPageTablePointer()) {
				if ((mptvPteDisplayHdlr.isPageTablePointerValid())) {
					++numPageTables;
				}
			}
		}
		return numPageTables;
	}

	/**
	 * Gets the number of valid page table pointers whose page table has a
	 * handler.
	 * 
	 * @return Number of page tables read from the target.
	 */
	public int getNumPageTablesReadFromTarget() {
		int numPageTablesRead = 0;
		for (MptvPteDisplayHdlr mptvPteDisplayHdlr : this.list) {
			if ((mptvPteDisplayHdlr.isPageTablePointerValid())) {
				if (mptvPteDisplayHdlr.getPageTableEntryHdlr().getHdlrForPageTablePointedToByThisPte() != null) {
					++numPageTablesRead;
				}
			}
		}
		return numPageTablesRead;
	}

	/**
	 * Gets the number of displayable page table entries.
	 * 
	 * @return Number of displayable page table entries.
	 */
	public int getNumDisplayablePageTableEntries() {
		int numDisplayablePageTableEntries = 0;
		for (MptvPteDisplayHdlr mptvPteDisplayHdlr : this.list) {
			if (mptvPteDisplayHdlr.isDisplayable()) {
				++numDisplayablePageTableEntries;
			}
		}
		return numDisplayablePageTableEntries;
	}

	/**
	 * Adds one more {@link MptvPteDisplayHdlr} to the list.
	 * 
	 * @param newHdlr
	 *            {@link MptvPteDisplayHdlr} to add to the list.
	 */
	public void add(MptvPteDisplayHdlr newHdlr) {
		// Each new handler is aligned to the list's sort option so that sort() compares all
		// elements under one key.
		if (newHdlr.getSortBy() != this.getSortBy()) {
			newHdlr.setSortBy(this.getSortBy());
		}
		list.add(newHdlr);
	}

	/**
	 * Assigns grid row numbers to all the displayable items in the list.
	 */
	public void assignGridRowNumbers() {
		int gridRowNumber = 0;

		// Row numbers are consecutive among displayable items only. For example, displayable,
		// hidden, displayable become rows 0, -, 1. The row number is mirrored into the entry
		// handler as its display index.
		for (MptvPteDisplayHdlr iPteDisplayHdlr : list) {
			if (iPteDisplayHdlr.isDisplayable()) {
				iPteDisplayHdlr.setGridRowNumber(gridRowNumber);
				iPteDisplayHdlr.getPageTableEntryHdlr().setDisplayIndexNumber(gridRowNumber);
				++gridRowNumber;
			} else {
				MptvPageTableEntryHdlr pteHdlr = iPteDisplayHdlr.getPageTableEntryHdlr();
				if (pteHdlr != null) {
					// Hidden entries get display index 0, which is the same value as the first
					// visible row.
					pteHdlr.setDisplayIndexNumber(0);
				}
			}

		}
	}

	/**
	 * This function returns the first page table handler in the list that
	 * contains the specified address, or a nearby one if none contains it.
	 * 
	 * @param adrs
	 *            Address to be contained in the {@link MptvPteDisplayHdlr}.
	 * @param includeHiddenPtes
	 *            Whether or not to include hidden pages.
	 * @param indexOf
	 *            index of element in the list that satisfied the criteria.
	 * 
	 * @return {@link MptvPteDisplayHdlr} at specified address.
	 */
	public MptvPteDisplayHdlr getPteDisplayHdlrForAdrs(long adrs, boolean includeHiddenPtes, int[] indexOf) {
		MptvPteDisplayHdlr result = null;
		MptvPteDisplayHdlr closestHdlrLessThanAdrs = null;
		MptvPteDisplayHdlr closestHdlrGreaterThanAdrs = null;

		// The first containing handler in list order wins. The end bound is exclusive, so an
		// address equal to start plus length belongs to the next handler.
		for (MptvPteDisplayHdlr iPteDisplayHdlr : list) {
			if (iPteDisplayHdlr.isDisplayable() || includeHiddenPtes) {
				if (adrs >= iPteDisplayHdlr.getLogicalStartAdrs()
						&& adrs < iPteDisplayHdlr.getLogicalStartAdrs() + iPteDisplayHdlr.getLengthOfSubPage()) {
					result = iPteDisplayHdlr;
					break;
				} else if (adrs < iPteDisplayHdlr.getLogicalStartAdrs()) {
					if (closestHdlrLessThanAdrs == null
							|| adrs > closestHdlrLessThanAdrs.getLogicalStartAdrs()) {
						closestHdlrLessThanAdrs = iPteDisplayHdlr;
					}
				} else {
					if (closestHdlrGreaterThanAdrs == null
							|| adrs < closestHdlrGreaterThanAdrs.getLogicalStartAdrs()) {
						closestHdlrGreaterThanAdrs = iPteDisplayHdlr;
					}
				}
			}
		}

		// With no handler containing adrs, the branch-one candidate is preferred over the other
		// one. indexOf[0] is 0 when nothing is found, which cannot be told apart from a hit at
		// index 0 unless the result is checked for null.
		if (result == null) {
			result = closestHdlrLessThanAdrs;
			if (result == null) {
				result = closestHdlrGreaterThanAdrs;
			}
		}

		if (result != null) {
			// This is an O(n) second pass, and indexOf must have at least one element.
			indexOf[0] = list.indexOf(result);
		} else {
			indexOf[0] = 0;
		}

		return result;
	}

	/**
	 * Returns the {@link MptvPteDisplayHdlr} for the specified Display index
	 * number.
	 * 
	 * @param displayIndex
	 *            Display index number.
	 * @param indexOf
	 *            index of element in the list that satisfied the criteria.
	 * 
	 * @return {@link MptvPteDisplayHdlr} for the specified Display index
	 *         number.
	 */
	public MptvPteDisplayHdlr getPageTableEntryHdlrForDisplayIndex(int displayIndex, int[] indexOf) {
		MptvPteDisplayHdlr result = null;
		// When nothing matches, indexOf[0] ends up equal to size() and the result is null.
		indexOf[0] = 0;

		for (MptvPteDisplayHdlr iPteDisplayHdlr : list) {
			if (displayIndex == iPteDisplayHdlr.getDisplayIndex()) {
				result = iPteDisplayHdlr;
				break;
			}
			++indexOf[0];
		}
		return result;
	}

	/**
	 * Gets the next Page Table Entry Handler in the list marked displayable.
	 * 
	 * @param searchFromIndex
	 *            Index of item to start searching from.
	 * @param indexOf
	 *            index of the found displayable item.
	 * 
	 * @return Next Page Table Entry Handler in the list marked displayable.
	 *         <b>null</b> if there are no more displayable items in the list.
	 */
	public MptvPteDisplayHdlr getNextDisplayablePageTableEntryHdlr(int searchFromIndex, int[] indexOf) {
		MptvPteDisplayHdlr hdlr = null;
		boolean found = false;
		// A searchFromIndex of size() or more, or an empty list, gives -1 and null. A negative
		// start throws from list.get.
		indexOf[0] = searchFromIndex;

		for (int i = searchFromIndex; i < list.size(); i++) {
			hdlr = list.get(i);

			if (hdlr.isDisplayable()) {
				found = true;
				indexOf[0] = i;
				break;
			}
		}

		if (found == false) {
			indexOf[0] = -1;
			hdlr = null;
		}

		return hdlr;
	}

	/**
	 * Removes the specified {@link MptvPteDisplayHdlr} from the list and
	 * releases it.
	 * 
	 * @param hdlr
	 *            {@link MptvPteDisplayHdlr} to remove from the list.
	 */
	public void removeAndRelease(MptvPteDisplayHdlr hdlr) {
		// The handler is released even if it was not in the list.
		list.remove(hdlr);
		hdlr.release();
	}

	private int currentIndex = -1;

	/**
	 * Resets the index in the list to the initial point. Also makes sure the
	 * next() function will start at the beginning of the list.
	 */
	public void reset() {
		currentIndex = -1;
	}

	/**
	 * Gets the current {@link MptvPteDisplayHdlr} in the list.
	 * 
	 * @return The current {@link MptvPteDisplayHdlr} in the list. If the
	 *         current index in the collection is invalid then null will be
	 *         returned.
	 */
	public MptvPteDisplayHdlr getCurrent() {
		MptvPteDisplayHdlr result = null;

		if (currentIndex >= 0 && list.size() > currentIndex) {
			result = list.get(currentIndex);
		}

		return result;
	}

	/**
	 * Returns the next {@link MptvPteDisplayHdlr} in the list.
	 * 
	 * @return Next {@link MptvPteDisplayHdlr} in the list. If the end of the
	 *         list is already reached then null will be returned. Use
	 *         {@link MptvListOfPteDisplayHdlrs#hasNext()} to determine if the
	 *         end has been reached or not.
	 * 
	 */
	@Override
	public MptvPteDisplayHdlr next() {
		MptvPteDisplayHdlr result = null;

		// Unlike the other list class, this cursor has no locking.
		if (currentIndex + 1 < list.size()) {
			currentIndex++;
			result = list.get(currentIndex);
		}

		return result;
	}

	/**
	 * Determines if the list has another {@link MptvPteDisplayHdlr}.
	 * 
	 * @return True if the list has another {@link MptvPteDisplayHdlr} in the
	 *         list, otherwise it returns false.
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
	public void remove() {
		if (currentIndex >= 0 && currentIndex < list.size()) {
			// The cursor steps back one place, so next() returns the element that shifted into the
			// removed slot, or -1 when the first element was removed.
			remove(currentIndex);
			currentIndex--;
		} else {
			throw new ArrayIndexOutOfBoundsException();
		}
	}

	/**
	 * Releases and removes the {@link MptvPteDisplayHdlr} at the specified
	 * position in this list. Shifts any subsequent elements to the left
	 * (subtracts one from their indices).
	 * 
	 * @param index
	 *            Index of the {@link MptvPteDisplayHdlr} to be removed.
	 * 
	 * @exception ArrayIndexOutOfBoundsException
	 *                Thrown if index lies outside the list range.
	 */
	public void remove(int index) {
		MptvPteDisplayHdlr pteDisplayHdlr = null;
		if (index >= 0 && index < list.size()) {
			pteDisplayHdlr = list.get(index);
			pteDisplayHdlr.release();
			list.remove(index);
		} else {
			throw new ArrayIndexOutOfBoundsException();
		}
	}

	/**
	 * Clears the list after flushing the in-use handlers of the owner's
	 * display handler factory, and resets the first grid row number.
	 */
	public void clear() {
		// The list holds only factory handlers. Clearing flushes the factory's in-use handlers
		// rather than releasing each one separately.
		coreHdlrThatOwnsThisList.getPteDisplayHdlrFactory().flushInUseHdlrs();
		list.clear();
		setFirstGridRowNumberInList(0);
	}

	/**
	 * Clears the list and flushes the in-use handlers of the owner's display
	 * handler factory.
	 */
	public void flush() {
		clear();
		// clear() has already flushed the factory, so this second flush repeats it.
		coreHdlrThatOwnsThisList.getPteDisplayHdlrFactory().flushInUseHdlrs();
	}

	/**
	 * Allows this list to be used with a for loop like below : <b>
	 * for(MptvPteDisplayHdlr pte : list){...}</b>
	 * 
	 * @return Iterator
	 */
	@Override
	public Iterator<MptvPteDisplayHdlr> iterator() {
		reset();
		return list.iterator();
	}

	/**
	 * Sorts the list.
	 */
	public void sort() {
		Collections.sort(list);
	}
}
