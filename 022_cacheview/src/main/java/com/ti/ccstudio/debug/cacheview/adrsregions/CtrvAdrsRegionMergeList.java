package com.ti.ccstudio.debug.cacheview.adrsregions;

import com.ti.ccstudio.debug.cacheview.models.CtrvCacheLineHdlr;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * An instance of this class contains a list of CtrvAdrsRegion objects, for the purpose of
 * sorting them by their Start Adrs and merging adjacent regions.
 */
public class CtrvAdrsRegionMergeList implements Iterator<CtrvAdrsRegion>, Iterable<CtrvAdrsRegion> {
	public CtrvAdrsRegionMergeList() {
		list = new ArrayList<CtrvAdrsRegion>();
	}
	//_________________________________________________________________________________________
	// +getList()
	//
	private ArrayList<CtrvAdrsRegion> list = null;
	
	public ArrayList<CtrvAdrsRegion> getList() {
		return list;
	}
	//_________________________________________________________________________________________
	// +get()
	//	
	public CtrvAdrsRegion get(int itemIndex) {
		if (itemIndex < list.size() && itemIndex >= 0) {
			return list.get(itemIndex);
		}
		// Negative and too-large indexes both end up here, not in the ArrayList's own exception.
		throw new java.lang.ArrayIndexOutOfBoundsException();
	}
	
	public int size() {
		return list.size();
	}
	//_________________________________________________________________________________________
	// +add()
	//
	/**
	 * Append a region to the list and update the isLastInList flags.
	 * 
	 * @param newRegion
	 */
	public void add(CtrvAdrsRegion newRegion) {
		list.add(newRegion);
		this.updateLastRegionInListFlag();
	}
	//_________________________________________________________________________________________
	// +getAdrsRegionForAdrs()
	//
	/**
	 * Get the first AdrsRegion that contains the requested adrs
	 *
	 * @param adrs
	 *
	 * @return
	 *	the matching region, or null if none contains the adrs
	 */
	public CtrvAdrsRegion getAdrsRegionForAdrs(long adrs) {
		CtrvAdrsRegion result = null;
		for (CtrvAdrsRegion adrsRegion : list) {
			// The end is exclusive: a region starting at 0x1000 with 64 MAUs matches 0x1000 to
			// 0x103F, not 0x1040. The first match in list order is returned, so overlapping
			// regions resolve to the earlier one.
			if (adrs >= adrsRegion.getStartAdrs()) {
				if (adrs < (adrsRegion.getStartAdrs() + adrsRegion.getLengthInMAUs())) {
					result = adrsRegion;
					break;
				}
			}
		}
		return result;
	}
	//_________________________________________________________________________________________
	// +removeAndRelease()
	//
	public void removeAndRelease(CtrvAdrsRegion region) {
		// Removes by equality, which is identity here, then releases the region even if it was not
		// in the list.
		list.remove(region);
		region.release();
	}
	//_________________________________________________________________________________________
	// +clear()
	//
	public void clear() {
		// release all the items this list still contains
		for (CtrvAdrsRegion mergeItem : list) {
			// Each region goes back to its factory before the list is emptied; after clear() no
			// reference to the released regions remains here.
			mergeItem.release();
		}
		
		// clear the list
		list.clear();
	}
	//_________________________________________________________________________________________
	// +sort()
	//
	/**
	 * Sort the existing list of merge items using the compareTo() functionality
	 */
	public void sort() {
		Collections.sort(list);
		updateLastRegionInListFlag();
	}
	//_________________________________________________________________________________________
	// +updateLastRegionInListFlag()
	//
	/**
	 * Iterates over the list of AdrsRegion objects and makes sure that only the last
	 * entry will have .isLastInList set to true.
	 */
	public void updateLastRegionInListFlag() {
		int index = 0;
		for (CtrvAdrsRegion adrsRegion : list) {
			// Only the final element gets true; an empty list changes nothing.
			if (index < (size() - 1)) {
				adrsRegion.setIsLastInList(false);
			} else {
				adrsRegion.setIsLastInList(true);
			}
			index++;
		}
	}
	//_________________________________________________________________________________________
	// +mergeAdjacentRegions()
	//
	/**
	 * Merge all adjacent adrsRegions objects that are in one continuous block of RAM.
	 * Placing all CtrvCacheLineHdlr* in listOfCacheLinesInThisRegion of all adsrRegions that
	 * were merged into one object.
	 */
	public void mergeAdjacentRegions() {
		CtrvAdrsRegion regionA = null;
		CtrvAdrsRegion regionB = null;
		long adrsFollowingRegionA = 0;
		boolean merged = false;

		// Ensure we have a sorted list to work on
		sort();

		// Run through the list
		for (int index = 0; index < list.size(); index++) {
			regionA = get(index);

			// try to merge as long as there are adjacent regionBs following the
			// recently updated regionA.
			merged = true;
			// The index is not advanced after a merge, so regionA keeps absorbing the next
			// neighbour. For example, 0x1000+64, 0x1040+64 and 0x1080+64 become one region of 192
			// MAUs.
			while (merged && ((index + 1) < list.size())) {
				adrsFollowingRegionA = (regionA.getStartAdrs() + regionA.getLengthInMAUs());
				regionB = get(index +1);

				// If the next regionB is an adjacent region, we will merge it into this
				// region A and delete the regionB
				if (regionB.getStartAdrs() == adrsFollowingRegionA) {
					regionA.setLengthInMAUs(regionA.getLengthInMAUs() + regionB.getLengthInMAUs());

					// merge listOfCacheLinesInThisRegion from regionB
					for (CtrvCacheLineHdlr cacheLineObj : regionB.getListOfCacheLinesInThisRegion() ) {
						regionA.getListOfCacheLinesInThisRegion().add(cacheLineObj);
					}

					// delete the region B from its list and release it
					this.removeAndRelease(regionB);
				}

				// regionB is not directly adjacent to regionA, so we are done extending
				// regionA in length by merging regionBs into the regionA
				else {
					merged = false;
				}
			}
		}
		
		// Update the isLastInList flags on everything in the list
		updateLastRegionInListFlag();
	}
	//_________________________________________________________________________________________
	// +
	//	
	// Index of the current item for the Iterator functions; -1 means before the first item.
	private int currentIndex = -1;
	
	//_________________________________________________________________________________________
	// +Reset()
	//
	/**
	 *  Set the current index back to before the first item.
	 */
	public void reset() {
		currentIndex = -1;
	}
	//_________________________________________________________________________________________
	// +getCurrent()
	//
	/**
	 * @return
	 * 		If the index currently refers to a position in the list,
	 * 		the function will return the list item at the position, otherwise null.
	 */
	public CtrvAdrsRegion getCurrent() {
		CtrvAdrsRegion result = null;
		if (currentIndex >= 0 && list.size() > currentIndex) {
			result = list.get(currentIndex);
		}
		return result;
	}
	//_________________________________________________________________________________________
	// +moveNext()
	//
	/**
	 * Move to the next item in the collection and return it.
	 *  
	 * @return 
	 *		the next item, or null if there is none (the index is not moved then).
	 */
	@Override
	public CtrvAdrsRegion next() {
		CtrvAdrsRegion result = null;
		// Returns null at the end instead of throwing NoSuchElementException, so callers must
		// check hasNext() or null.
		if (currentIndex+1 < list.size()) {
			currentIndex++;
			result = list.get(currentIndex);
		}
		return result;
	}
	//_________________________________________________________________________________________
	// +hasNext()
	//
	/**
	 * @return true if there is another item after the current one
	 */
	@Override
	public boolean hasNext() {
		boolean result = false;
		if (currentIndex + 1 < list.size()) {
			result = true;
		}
		return result;
	}
	//_________________________________________________________________________________________
	// +remove()
	//
	/**
	 * Remove and release the current item. The index is then moved back by one, so the next
	 * call to next() returns the item that followed the removed one.
	 */
	@Override
	public void remove() {
		
		if (currentIndex >= 0 && currentIndex < list.size()) {
			// remove(int) releases the region before taking it out of the list.
			remove(currentIndex);
			
			// decrement the currentIndex so the item that moved into this slot is visited next;
			// if the list is now empty, this moves back to -1.
			currentIndex--;
		} else {
			throw new java.lang.ArrayIndexOutOfBoundsException();
		}
	}
	
	public void remove(int index) {
        CtrvAdrsRegion adrsRegion = null;
		if (index >= 0 && index < list.size()) {
			adrsRegion = list.get(index);
            adrsRegion.release();
			list.remove(index);
		} else {
			throw new java.lang.ArrayIndexOutOfBoundsException();
		}
	}

    @Override
    public Iterator<CtrvAdrsRegion> iterator() {
        // The returned iterator is the ArrayList's own, independent of currentIndex; only the
        // internal cursor is reset.
        this.reset();
        return list.iterator();
    }
}
