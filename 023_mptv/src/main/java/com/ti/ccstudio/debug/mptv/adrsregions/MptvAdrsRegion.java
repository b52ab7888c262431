package com.ti.ccstudio.debug.mptv.adrsregions;

import com.ti.ccstudio.debug.memoryserver.enums.EnumFactoryObjectStates;
import com.ti.ccstudio.debug.memoryserver.interfaces.IFactoryCreatedObject;
import com.ti.ccstudio.debug.memoryserver.interfaces.IRecyclingFactory;
import com.ti.ccstudio.debug.mptv.model.MptvPageTableHdlr;

import java.util.ArrayList;

public class MptvAdrsRegion implements Comparable<MptvAdrsRegion>, IFactoryCreatedObject
{
	/**
	 * MptvAdrsRegion: Class that defines the address regions to merge together to reduce 
	 * the number of memory read operations.
	 */
	public MptvAdrsRegion(long id){
		this.id = id;
		listOfPageTablesInThisRegion = new ArrayList<MptvPageTableHdlr>();
		setFactoryObjectState(EnumFactoryObjectStates.CREATED);
	}
	
	/**
	 * Method getStartAdrs: 
	 * @return The start address of this address region.
	 */
	public long getStartAdrs(){
		return startAdrs;
	}
	public void setStartAdrs(long value){
		startAdrs = value;
	}
	private long startAdrs = 0;

	/**
	 * Method getLengthInMAUs: 
	 * @return The length of this address region in Minimum Addressable Units.
	 */
	public long getLengthInMAUs(){
		return lengthInMAUs;
	}
	public void setLengthInMAUs(long value){
		lengthInMAUs = value;
	}
	private long lengthInMAUs = 0;

	/**
	 * Method getRequestId: 
	 * @return The Request Id (i.e. number) of the client request that submitted the requests for this
	 * address region.
	 */
	public long getRequestId(){
		return requestId;
	}
	public void setRequestId(long value){
		requestId = value;
	}
	private long requestId = -1;
	
	/**
	 *  Method getListOfPageTablesInThisRegion: 
	 *  @return The list of page table entry objects that belong to this address region.
	 */
	public ArrayList<MptvPageTableHdlr> getListOfPageTablesInThisRegion(){
		return listOfPageTablesInThisRegion;
	}
	private ArrayList<MptvPageTableHdlr> listOfPageTablesInThisRegion = null;

	/**
	 * Method isLastInList:
	 * @return true = This Virtual Address Region is the last one in the list 
	 */
	public boolean isLastInList(){
		return isLastInList;
	}
	public void setIsLastInList(boolean value){
		isLastInList = value;
	}
	private boolean isLastInList = false;
	
	/**
	 * Method config: Initializes an Address Region object.
	 * @param pageTableHdlr:The MptvPageTableHdlr object that defines the Address Region
	 */
	public void config(MptvPageTableHdlr pageTableHdlr){
		startAdrs = pageTableHdlr.getTableAdrs();
		// Length is entry size times entry count; for example 4 MAUs per entry times 256 entries
		// gives a region of 1024 MAUs starting at the table address.
		lengthInMAUs = pageTableHdlr.getNumMausPerEntry() * pageTableHdlr.getNumEntries() ;
		getListOfPageTablesInThisRegion().add(pageTableHdlr);
		setFactoryObjectState(EnumFactoryObjectStates.CONFIGURED);
	}

	
	/**
	 * Method merge: Merges another instance of a MptvAdrsRegion object into this one.
	 * @param adjacentAdrsRegion: The MptvAdrsRegion object to be merged.
	 */
	public void merge(MptvAdrsRegion adjacentAdrsRegion){
		// The merged start is the lower of the two starts. The length is a plain sum, so the
		// result is exact only when the two regions touch end to start without overlap.
		if (startAdrs > adjacentAdrsRegion.getStartAdrs()){
			startAdrs = adjacentAdrsRegion.getStartAdrs();
		}
		lengthInMAUs += adjacentAdrsRegion.getLengthInMAUs();
		// The page tables of the other region are added to this list, so this region now holds
		// every table it covers.
		for (MptvPageTableHdlr hdlr : adjacentAdrsRegion.getListOfPageTablesInThisRegion()){
			listOfPageTablesInThisRegion.add(hdlr);
		}
	}


	/**
	 * Implementation of the compareTo method for the Comparable interface.
	 * Compares the start addresses of the two regions.
	 * 
	 * @return:
	 * <UL>
	 * <LI>-1  : this object is "less" than the passed in object.
	 * <LI> 0  : both objects are the "same".
	 * <LI> +1 : this object is "greater" than the passed in object
	 * </UL>
	 */
	@Override
	public int compareTo(MptvAdrsRegion regionObj){
		int result = 0;
		
		// Only the start address is compared, so two regions with the same start but different
		// lengths compare as equal.
		result = compareLong(getStartAdrs(), regionObj.getStartAdrs());
		return result;
	}
	
	/**
	 * Method compareLong
	 * Compares two long values to determine if l1 is "less than", "equal to", or
	 * "greater than" l2.
	 * @param l1: A long value.
	 * @param l2: Another long value.
	 * @return:
	 * <UL>
	 * <LI>-1  : l1 is "less" than l2.
	 * <LI> 0  : both values are the "same".
	 * <LI> +1 : l1 is "greater" than l2
	 * </UL>
	 */
	private int compareLong(long l1, long l2){
		int result = 0;

		// A direct comparison is used instead of subtracting, because subtracting two longs and
		// casting the result to int can overflow or lose the sign.
		if (l1 < l2){
			result = -1;
		}
		if (l1 > l2){
			result = 1;
		}
		return result;
	}

	/**
	 * Method getId: 
	 * @return The id assigned to this object when it was created.
	 */
	public long getId(){
		return id;
	}
	public void setId(long value){
		id = value;
	}
	private long id = -1;

	
	/**
	 * Method release: Resets this MptvAdrsRegion object and returns it to its factory.
	 */
	public void release(){
		// Fields go back to the values a new object would have, so a recycled region carries no
		// old start address, length or page tables. The id and request id are left as they were.
		listOfPageTablesInThisRegion.clear();
		startAdrs = 0;
		lengthInMAUs = 0;
		isLastInList = false;
		
		// The factory is called last, after the reset. It must have been set with setFactory
		// before release is called.
		factoryObj.onRelease(this);
	}
	

	
	/**
	 * Method getFactoryObjectStatus: 
	 * @return The status of this IFactoryCreatedObject
	 */
	@Override
	public String getFactoryObjectStatus(){
		return factoryObjState.toString();
	}
	@Override
	public void setFactoryObjectState(EnumFactoryObjectStates value){
		factoryObjState = value;
	}
	private EnumFactoryObjectStates factoryObjState = EnumFactoryObjectStates.CREATED;

	
	/**
	 * Method getFactoryObjectId: Gets the factory object Id.
	 * @return
	 * The string identifying this factory created object.
	 */
	public String getFactoryObjectId(){
		return factoryObjectId;
	}
	public void setFactoryObjectId(String value){
		factoryObjectId = value;
	}
	private String factoryObjectId = "";
	
	/**
	 * Method getFactory: Gets the Factory that owns this IFactoryCreatedObject
	 * @return
	 * The Factory object that owns this IFactoryCreatedObject
	 */
	public IRecyclingFactory getFactory(){
		return factoryObj;
	}
	@Override
	public void setFactory(IRecyclingFactory value){
		factoryObj = value;
	}
	private IRecyclingFactory factoryObj = null;

	public boolean isDisposed(){
		return disposed;
	}

	private boolean disposed = false;

	/**
	 * dispose
	 * Disposes of this object. Nothing needs to be done here.
	 * @param factory
	 * The factory that owns this object
	 */
	public void dispose(IRecyclingFactory factory){
	}
	
}
