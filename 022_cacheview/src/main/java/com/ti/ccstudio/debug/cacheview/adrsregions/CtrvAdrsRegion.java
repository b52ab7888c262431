package com.ti.ccstudio.debug.cacheview.adrsregions;

import com.ti.ccstudio.debug.cacheview.models.CtrvCacheLineHdlr;
import com.ti.ccstudio.debug.memoryserver.enums.EnumFactoryObjectStates;
import com.ti.ccstudio.debug.memoryserver.interfaces.IFactoryCreatedObject;
import com.ti.ccstudio.debug.memoryserver.interfaces.IRecyclingFactory;

import java.util.ArrayList;

/**
 * An instance of this class describes an 'address region'. It contains information about the start
 * adrs of this region and how many MAUs (minimum addressable units on the target) are within this
 * region, as well as the cache lines that fall into this region.
 */
public class CtrvAdrsRegion implements Comparable<CtrvAdrsRegion>, IFactoryCreatedObject
{
	/**
	 * The id is fixed here and is not reset by release(), so a recycled region keeps the id it was
	 * created with.
	 */
	public CtrvAdrsRegion(long idValue) {
		this.id = idValue;
		listOfCacheLinesInThisRegion = new ArrayList<CtrvCacheLineHdlr>();
		setFactoryObjectState(EnumFactoryObjectStates.CREATED);
	}
	//_________________________________________________________________________________________
	// +getStartAdrs()
	//
	
	private long startAdrs = 0;
	
	public long getStartAdrs() { return startAdrs; }
	
	public void setStartAdrs(long value) { startAdrs = value; }
	//_________________________________________________________________________________________
	// +
	//
	
	private long lengthInMAUs = 0;
	
	public long getLengthInMAUs() { return lengthInMAUs; }
	
	public void setLengthInMAUs(long value) { lengthInMAUs = value; }
	//_________________________________________________________________________________________
	// +
	//

	// contains the requestId that was used for reading this memory range.
	private long requestId = -1;
	
	public long getRequestId() { return requestId; }
	
	public void setRequestId(long value) { requestId = value; }
	//_________________________________________________________________________________________
	// +getListOfCacheLinesInThisRegion()
	//
	
	private ArrayList<CtrvCacheLineHdlr> listOfCacheLinesInThisRegion = null;
	
	public ArrayList<CtrvCacheLineHdlr> getListOfCacheLinesInThisRegion() { return listOfCacheLinesInThisRegion; }
	//_________________________________________________________________________________________
	// +IsLastInList()
	//
	
	private boolean isLastInList = false;
	
	public boolean isLastInList() { return isLastInList; }
	
	public void setIsLastInList(boolean value) { isLastInList = value; }
	//_________________________________________________________________________________________
	// +config()
	//
	/**
	 * Configure this object so that it covers exactly the given cache line.
	 *
	 * @param cacheLineObj
	 */
	public void config(CtrvCacheLineHdlr cacheLineObj) {
		startAdrs = cacheLineObj.getAdrs();
		// The region covers exactly one cache line: a line at adrs 0x1000 with a line size of 64
		// MAUs gives the range 0x1000 to 0x103F.
		lengthInMAUs = cacheLineObj.getMemType().getCacheLineSize();
		// Adds to the list instead of replacing it, so config() relies on release() having emptied
		// the list before the region is reused.
		getListOfCacheLinesInThisRegion().add(cacheLineObj);
		setFactoryObjectState(EnumFactoryObjectStates.CONFIGURED);
	}
	//_________________________________________________________________________________________
	// +merge()
	//
	/**
	 * Merge an adjacent CtrvAdrsRegion into this one: the start adrs is lowered if needed,
	 * the lengths are added and the cache lines of the adjacent region are appended.
	 *
	 * @param adjacentAdrsRegion
	 */
	public void merge(CtrvAdrsRegion adjacentAdrsRegion) {
		
		// expand our start adrs if we got merged with something lower in the ram
		if (startAdrs > adjacentAdrsRegion.getStartAdrs()) {
			// Only the start moves down; nothing checks that the two regions actually touch, so
			// callers must pass an adjacent region or the length will not match the covered range.
			startAdrs = adjacentAdrsRegion.getStartAdrs();
		}
		
		// expand our length in MAUs to incorporate the longer size
		lengthInMAUs += adjacentAdrsRegion.getLengthInMAUs();
		
		// add cache lines from the adjacent adrs region to ours
		// (duplicates are not checked for)
		for (CtrvCacheLineHdlr cacheLine : adjacentAdrsRegion.getListOfCacheLinesInThisRegion()) {
			// The cache line objects are shared, not copied, so the adjacent region still refers
			// to them until it is released.
			listOfCacheLinesInThisRegion.add(cacheLine);
		}
	}
	//_________________________________________________________________________________________
	// +compareTo()
	//
	@Override
	public int compareTo(CtrvAdrsRegion obj) {
		int result = 0;
		// Ordering uses the start adrs only, so two regions with the same start compare as equal
		// whatever their lengths.
		result = compareLong(this.getStartAdrs(),
							 obj.getStartAdrs());
		return result;
	}
	//_________________________________________________________________________________________
	// +compareLong()
	//
	/**
	 * Compare one long value to another 
	 * 
	 * @return
	 *		Returns a negative integer, zero, or a positive integer as l1 is less than, equal to, 
	 *		or greater than l2 parameter.
	 */
	private int compareLong(long l1, long l2) {
		int result = 0;
		if (l1 < l2) result = -1;
		if (l1 > l2) result = 1;
		// Note: if both values are equal, result remains 0
		return result;
	}
	//_________________________________________________________________________________________
	//
	/** ***********************************************************************************
	 *	interface IFactoryCreatedObject
	 ************************************************************************************* **/
	//_________________________________________________________________________________________
	// +
	//
	
	private long id = -1;
	
	public long getId() { return id; }
	
	public void setId(long value) { id = value; }
	//_________________________________________________________________________________________
	// +release()
	//
	@Override
	public void release() {
		// Resets the state that config() and merge() add to, so the factory can hand this object
		// out again; id, requestId and factory are kept.
		listOfCacheLinesInThisRegion.clear();
		startAdrs = 0;
		lengthInMAUs = 0;
		isLastInList = false;
		// Must come last: the factory gets the object back only after its lists and fields are
		// reset.
		factoryObj.onRelease(this);
	}
	//_________________________________________________________________________________________
	// +
	//
	
	private EnumFactoryObjectStates factoryObjState = EnumFactoryObjectStates.CREATED;
	
	public String getFactoryObjectStatus() { return factoryObjState.toString(); }
	
	public void setFactoryObjectState(EnumFactoryObjectStates value) {
		factoryObjState = value;
	}
	//_________________________________________________________________________________________
	// +
	//

	private String factoryObjectId = "";
	
	public String getFactoryObjectId() { return factoryObjectId; }
	
	public void setFactoryObjectId(String value) { factoryObjectId = value; }	
	//_________________________________________________________________________________________
	// +
	//
	
	private IRecyclingFactory factoryObj = null;
	
	public IRecyclingFactory getFactory() { return factoryObj; } 
	
	public void setFactory(IRecyclingFactory value) { factoryObj = value; }
	//_________________________________________________________________________________________
	// +isDisposed()
	//
	
	private boolean disposed = false;
	
	/**
	 * Nothing in this class sets disposed, so this returns false unless a subclass changes it.
	 */
	public boolean isDisposed() { return disposed; }
	//_________________________________________________________________________________________
	// +dispose()
	//
	@Override
	public void dispose(IRecyclingFactory factory) {
	}
}
