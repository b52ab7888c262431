package com.ti.ccstudio.debug.mptv.adrsregions;

import com.ti.ccstudio.debug.mptv.MptvTrace;
import com.ti.ccstudio.debug.mptv.model.MptvPageTableHdlr;
import com.ti.ccstudio.debug.mptv.util.MptvUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * Class MptvAdrsRegionMergeList: A list of address regions that can be merged.
 */
public class MptvAdrsRegionMergeList implements Iterator<MptvAdrsRegion>, Iterable<MptvAdrsRegion>{
	/**
	 * Constructor.
	 */
	public MptvAdrsRegionMergeList(){
		
		list = new ArrayList<MptvAdrsRegion>();
	}
	/**
	 * Method getList:
	 * @return The List backing this collection	 */
	public ArrayList<MptvAdrsRegion> getList(){
		return list;
	}
	private ArrayList<MptvAdrsRegion> list = null;
	
	/**
	 * Method get  Returns the region at given index
	 * @param  itemIndex
	 * @return The region at the given index
	 * @throws ArrayIndexOutOfBoundsException if the index is out of range
	 */
	public MptvAdrsRegion get(int itemIndex){
		// A negative index is rejected here as well, so callers get the same exception type for
		// both ends of the range.
		if ((itemIndex >= list.size()) || (itemIndex < 0)){
			throw new ArrayIndexOutOfBoundsException();
		}
		else{
			return list.get(itemIndex);
		}
	}
	/**
	 * Method size: 
	 * @return The number of address regions in this list.
	 */
	public int size(){
		return list.size();
	}

	/**
	 * Method add:  Adds an AdrsRegion to this collection.
	 * @param newRegion
	 */
	public void add(MptvAdrsRegion newRegion){
		list.add(newRegion);
		updateLastRegionInListFlag();
	}

	/**
	 * Method getAdrsRegionForAdrs
     * Description:
     * Finds and returns the MptvAdrsRegion object on this list that
     * contains a given virtual address.
     * Parameters:
     *  IN adrs:  The virtual address value contained in the region.
     * @return
     * The address region object containing the matching address value or null
     */
	public MptvAdrsRegion getAdrsRegionForAdrs(long adrs){
		MptvAdrsRegion result = null;
		for (MptvAdrsRegion region : list){
			long startAdrs = region.getStartAdrs();
			// The end is exclusive. A region starting at 0x1000 with length 0x100 contains 0x10FF
			// but not 0x1100. Where regions overlap, the first match in list order is returned.
			if ((adrs >= startAdrs) && (adrs < (startAdrs + region.getLengthInMAUs()))){
				result = region;
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * Method removeAndRelease: Removes and releases an MptvAdrsRegion object from this list.
	 * @param region: The MptvAdrsRegion object to be removed from this list and released
	 */
	public void removeAndRelease(MptvAdrsRegion region){
		// The region is removed from the list before it is released, because release clears the
		// region's fields.
		list.remove(region);
		region.release();
	}
	
	/**
	 * Method clear: Releases all of the MptvAdrsRegion objects in this list and then removes them.
	 */
	public void clear(){
		// Every region goes back to its factory before the list is emptied, so no pooled object is
		// left behind.
		for (MptvAdrsRegion region : list){
			region.release();
		}
		list.clear();
	}

	/**
	 * void sort() 
	 * Method to sort this MptvAdrsRegion list in order of ascending starting address.
	 */
	public void sort(){
		Collections.sort(list);
		updateLastRegionInListFlag();
	}

	/**
	 * Method updateLastRegionInListFlag: Sets the isLastInList property of the last item on the list  to true
	 * This method must be called every time an item is added to 
	 * the list or the list is sorted.
	 */
	public void updateLastRegionInListFlag(){
		int index = 0;
		for (MptvAdrsRegion adrsRegion : list){
			if (index < size()-1){
				adrsRegion.setIsLastInList(false);
			}
			else{
				adrsRegion.setIsLastInList(true);
			}
			index++;
		}
	}
	
    /**
	 * void mergeAdjacentRegions()
	 * Description:  
	 * Merges any adjacent address regions.
	 */

	public void mergeAdjacentRegions(){
		MptvAdrsRegion regionA = null;
		MptvAdrsRegion regionB = null;
		long adrsFollowingRegionA = 0;
		long adrsFollowingRegionB = 0;
		boolean merged = false;
		
		// The list is sorted by start address first. The merge pass compares only neighbours, and
		// that works only in sorted order.
		sort();

		if (MptvTrace.IsTraceInfoEnabled == true){
			for(int k =0; k< list.size(); k = k+1){
				regionA = list.get(k);
				MptvTrace.logInfo("adrsRegion[" + Integer.toString(k) + "]: 0x" + MptvUtils.get0x8HexString(regionA.getStartAdrs()) + "-0x" + MptvUtils.get0x8HexString(regionA.getStartAdrs()+regionA.getLengthInMAUs()-1), "MptvAdrsRegionMergeList.mergeAdjacentRegions", null);
			}
		}
		
		// First remove all repeated regions.
		
		for (int i=0; i < list.size(); i++){
			regionA = get(i);
		
			// After removeAndRelease the next item moves into slot j, and j is still incremented,
			// so that item is not compared. Duplicates that come one after another may survive
			// this pass.
			for (int j= i+1; j < list.size(); j++){
				regionB = get(j);
				
				if(((regionB.getStartAdrs() == regionA.getStartAdrs())
					  &&(regionB.getLengthInMAUs() == regionA.getLengthInMAUs()))){
					// If they are identical, RegionB's pageTableHdlrs move into RegionA and RegionB is removed
					regionA.getListOfPageTablesInThisRegion().addAll(regionB.getListOfPageTablesInThisRegion());
					removeAndRelease(regionB);
				}
			}
		}
		
		// Second pass to combine any adjacent or contained regions.
		
		for (int i=0; i < list.size(); i++){
			regionA = get(i);
			merged = true;

			// Region A is extended repeatedly, swallowing each following neighbour that is
			// contained in it or touches its end, until one does neither.
			while((merged == true) && (i + 1 < list.size())){
				// Calculate end addresses
				adrsFollowingRegionA = regionA.getStartAdrs() + regionA.getLengthInMAUs();
				regionB = get(i+1);
				adrsFollowingRegionB = regionB.getStartAdrs() + regionB.getLengthInMAUs();
			
				// There are two use cases:
				// 1. RegionB starts after, but ends before or at same location as RegionA
				// 2. RegionB starts right where RegionA ends
		
				if ((regionB.getStartAdrs() >= regionA.getStartAdrs())
						&&(adrsFollowingRegionB <= adrsFollowingRegionA)){
				     
					// RegionB is fully contained within RegionA, so its pageTableHdlrs move into RegionA
					regionA.getListOfPageTablesInThisRegion().addAll(regionB.getListOfPageTablesInThisRegion());
 					removeAndRelease(regionB);
					merged = true;
				}
				else{
					
					// Only exact adjacency is merged. A partial overlap that is not full
					// containment leaves both regions in place.
					if (regionB.getStartAdrs() == adrsFollowingRegionA){
					   regionA.setLengthInMAUs(regionA.getLengthInMAUs() + regionB.getLengthInMAUs());
					   
					   // Move the RegionB.pageTableHdlrList items into the RegionA.pageTableHdlrList
					   // so that we have a list of all of the pageTableHdlrs that are included in both A and B.
					   for (MptvPageTableHdlr hdlr : regionB.getListOfPageTablesInThisRegion()){
						   regionA.getListOfPageTablesInThisRegion().add(hdlr);
					   }
					   
					   removeAndRelease(regionB);
					   merged = true;
					}

					else{
						merged = false;
					}

				}
			}
		}
		
		
		// Removing regions can change which one is last, so the flag is recomputed at the end.
		updateLastRegionInListFlag();
		
		return;
	}
	
	
	/**
	 * Iterator Implementation
	 */

	private int currentIndex = -1;

	/**
	 * Method reset: Resets the iterator to the beginning of this collection.
	 */
	public void reset(){
		currentIndex = -1;
	}
	
	/**
	 * Method getCurrent: 
	 * @return The MptvAdrsRegion object that is currently being pointed to.
	 */
	public MptvAdrsRegion getCurrent(){
		MptvAdrsRegion result = null;
		// After reset the index is -1, so getCurrent returns null until next has been called.
		if ((currentIndex >= 0) && (list.size() > currentIndex)){
			result = list.get(currentIndex);
		}

		return result;
	}
	
	/**
	 * Method next: Moves to the next region and returns it.
	 * @return The next MptvAdrsRegion object in the collection, or null at the end.
	 */

	@Override
	public MptvAdrsRegion next(){
		MptvAdrsRegion result = null;

		// When the iterator is exhausted, next returns null instead of throwing
		// NoSuchElementException.
		if (currentIndex + 1 < list.size()){
			++currentIndex;
			result = list.get(currentIndex);
		}

		return result;
	}
	/**
	 * hasNext                                 
	 * Description:
	 * Checks if there is another MptvAdrsRegion object in this collection.  
	 * Returns false if at the end of the collection.
	 * 
	 * Returns: true if there is another object in the collection
	 */

	@Override
	public boolean hasNext(){
		boolean result = false;

		if (currentIndex + 1 < list.size()){
			result = true;
		}

		return result;
	}

	/**
	 * remove
	 * Description:
	 * Removes and releases the current MptvAdrsRegion from the collection
	 * @throws ArrayIndexOutOfBoundsException if there is no current region
	 */

	@Override
	public void remove(){
		if ((currentIndex >= 0) && (currentIndex < list.size())){
			remove(currentIndex);
			// The cursor steps back, so the following next() returns the successor.
			currentIndex--;
		}
		else{
			throw new ArrayIndexOutOfBoundsException();
		}
	}

	/**
	 * remove
	 * Description:
	 * Removes an MptvAdrsRegion from the collection and releases it.
	 * parameters: 
	 * IN	index	: int value
	 * Throws:  ArrayIndexOutOfBoundsException if the index is out of range
	 */
	public void remove(int index){
		MptvAdrsRegion adrsRegion = null;

		if ((index >= 0) && (index < list.size())){
			adrsRegion = list.get(index);
			// The region is released before it is removed, so it is returned to its factory even
			// though the list still holds it for a moment.
			adrsRegion.release();
			list.remove(index);
		}
		else{
			throw new ArrayIndexOutOfBoundsException();
		}
	}

	/**
	 * iterator
	 * Description:
	 * Resets this collection and returns an Iterator over the backing list.
	 * @return: Iterator<MptvAdrsRegion>  
	 **/
	@Override
	public Iterator<MptvAdrsRegion> iterator(){
		// The returned iterator is the list's own iterator and does not use currentIndex. Only the
		// internal cursor is reset here.
		this.reset();
		return list.iterator();
	}

}
